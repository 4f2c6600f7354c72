/*
 * Holds shared helpers and constants: a lookup from a light list color to its dark counterpart, a
 * version text built from build settings, and two fixed limits.
 */
package com.galvavia.listsandnotes.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.galvavia.listsandnotes.BuildConfig
import com.galvavia.listsandnotes.ui.theme.listColors
import com.galvavia.listsandnotes.ui.theme.listColorsDark

object Utils {

    fun itemLightToDarkColor(colorLight: Color): Color {
        // Matches by position: the first equal entry in listColors picks the entry at the same
        // index in listColorsDark, and an unmatched color comes back unchanged.
        listColors.forEachIndexed { i, color ->
            if (color == colorLight) {
                Logger.debug("FOUND MATCHING COLOR, RETURNING DARK COLOR: ${listColorsDark[i].toArgb()}")
                return listColorsDark[i]
            }
        }
        Logger.debug("NO MATCH FOUND, RETURNING ORIGINAL COLOR: ${colorLight.toArgb()}")
        return colorLight
    }

    /**
     * Built once, on first use of Utils, as three lines of text.
     */
    var VERSION_FULL = "Version: ${BuildConfig.VERSION_NAME} " +
            "(Build ${BuildConfig.VERSION_CODE})\n" +
            "Build type: ${BuildConfig.BUILD_TYPE}\n" +
            "Database Version: ${BuildConfig.DATABASE_VERSION}"

    const val MAX_ROWS_IN_CARD_ITEM = 3
    const val DEFAULT_NOTE_TEXT_PREVIEW_LENGTH = 255
}
