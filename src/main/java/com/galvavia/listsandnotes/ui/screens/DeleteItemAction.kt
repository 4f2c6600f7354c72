/*
 * Click handler that logs the item and then asks the view model to delete it.
 */
package com.galvavia.listsandnotes.ui.screens

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.ui.viewmodel.AllItemsViewModel
import com.galvavia.listsandnotes.utils.Logger

internal class DeleteItemAction(
    private val listItem: DListItem,
    private val isPreview: Boolean,
    private val vm: AllItemsViewModel?
) : () -> Unit {
    override fun invoke() {
        Logger.info("Deleting item: id=${listItem.id}, name='${listItem.name}'")
        // Preview mode and a null view model both leave the data untouched.
        if (!isPreview) {
            vm?.deleteList(listItem)
        }
    }
}
