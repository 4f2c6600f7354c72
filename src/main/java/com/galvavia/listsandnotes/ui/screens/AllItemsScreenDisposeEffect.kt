/*
 * Disposal result for a Compose effect; disposing it only writes a debug log line.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.galvavia.listsandnotes.utils.Logger

internal class AllItemsScreenDisposeEffect : DisposableEffectResult {
    override fun dispose() {
        Logger.debug("AllItemsScreen disposed")
    }
}
