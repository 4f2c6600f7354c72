/*
 * Runs the password check for the item picked for decryption, then updates the dialog state from
 * the result.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.MutableState

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.ui.viewmodel.AllItemsViewModel

internal class DecryptConfirmAction(
    private val vm: AllItemsViewModel?,
    private val password: String,
    private val itemToDecrypt: MutableState<DListItem?>,
    private val showDecryptDialog: MutableState<Boolean>,
    private val decryptionError: MutableState<String?>
) {
    suspend operator fun invoke() {
        // itemToDecrypt must already be set, normally by DecryptItemAction. A null view model
        // counts as failure, so the error message appears.
        val success = vm?.decryptItem(itemToDecrypt.value!!, password) ?: false
        if (success) {
            // On success the dialog closes, and the pending item and any old error are cleared.
            showDecryptDialog.value = false
            itemToDecrypt.value = null
            decryptionError.value = null
        } else {
            decryptionError.value = "Wrong password. Please try again."
        }
    }
}
