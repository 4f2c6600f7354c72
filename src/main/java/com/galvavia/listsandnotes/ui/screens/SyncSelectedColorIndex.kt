/*
 * Sets the selected palette index from the stored ARGB color.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.toArgb

import com.galvavia.listsandnotes.ui.theme.listColors

fun syncSelectedColorIndex(
    color: MutableState<Int?>,
    selected: MutableIntState
) {
    // Only the first eight colors are searched. A null or unmatched color (indexOfFirst gives -1)
    // maps to 0.
    val colorIndex = color.value?.let { colorInt ->
        listColors.take(8).indexOfFirst { it.toArgb() == colorInt }
    }?.takeIf { it != -1 } ?: 0
    selected.intValue = colorIndex
}
