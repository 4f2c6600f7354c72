/*
 * Logs the item id at debug level when the owning effect leaves composition or its keys change.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.galvavia.listsandnotes.utils.Logger

internal class ItemDetailDisposable(
    private val itemId: Long
) : DisposableEffectResult {
    override fun dispose() {
        Logger.debug("ItemDetailScreen disposed: id=$itemId")
    }
}
