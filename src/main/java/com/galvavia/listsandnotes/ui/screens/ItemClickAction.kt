/*
 * Click handler that logs the item and navigates to its detail screen.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.navigation.NavController

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Logger

internal class ItemClickAction(
    private val listItem: DListItem,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        Logger.info("Clicked item: id=${listItem.id}, name='${listItem.name}', selected=${listItem.selected}, type=${listItem.type}")
        // The route carries the id, then the type, as path segments. For example, id 7 gives
        // item_detail/7/ followed by the type's string form.
        navController.navigate("item_detail/${listItem.id}/${listItem.type}")
    }
}
