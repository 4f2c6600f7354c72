/*
 * Click handler that marks an item as pending decryption and opens the password dialog, whose
 * confirm step DecryptConfirmAction handles.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.MutableState

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Logger

internal class DecryptItemAction(
    private val listItem: DListItem,
    private val isPreview: Boolean,
    private val itemToDecrypt: MutableState<DListItem?>,
    private val decryptionError: MutableState<String?>,
    private val showDecryptDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        Logger.info("Decrypting item: id=${listItem.id}, name='${listItem.name}'")
        // In preview only the log line runs. Clearing the error keeps a message from an earlier
        // attempt from showing.
        if (!isPreview) {
            itemToDecrypt.value = listItem
            decryptionError.value = null
            showDecryptDialog.value = true
        }
    }
}
