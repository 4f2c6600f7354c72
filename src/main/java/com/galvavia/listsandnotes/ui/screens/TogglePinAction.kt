/*
 * Click handler that logs the item and asks the view model to toggle its pin state.
 */
package com.galvavia.listsandnotes.ui.screens

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.ui.viewmodel.AllItemsViewModel
import com.galvavia.listsandnotes.utils.Logger

internal class TogglePinAction(
    private val listItem: DListItem,
    private val isPreview: Boolean,
    private val vm: AllItemsViewModel?
) : () -> Unit {
    override fun invoke() {
        Logger.info("Toggling pin for item: id=${listItem.id}, name='${listItem.name}'")
        // Nothing changes in preview mode or when no view model was supplied.
        if (!isPreview) {
            vm?.togglePinList(listItem)
        }
    }
}
