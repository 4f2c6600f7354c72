/*
 * Click handler that stores the item to encrypt and opens the encrypt dialog. In preview mode it
 * only logs.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.MutableState

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Logger

internal class EncryptItemAction(
    private val listItem: DListItem,
    private val isPreview: Boolean,
    private val itemToEncrypt: MutableState<DListItem?>,
    private val showEncryptDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        Logger.info("Encrypting item: id=${listItem.id}, name='${listItem.name}'")
        if (!isPreview) {
            // Unlike DecryptItemAction, no error state is reset here, because this action receives
            // none.
            itemToEncrypt.value = listItem
            showEncryptDialog.value = true
        }
    }
}
