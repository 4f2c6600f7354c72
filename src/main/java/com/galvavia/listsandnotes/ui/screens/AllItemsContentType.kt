package com.galvavia.listsandnotes.ui.screens

import com.galvavia.listsandnotes.data.model.DListItem

internal class AllItemsContentType(
    private val items: List<DListItem>
) : (Int) -> Any? {

    // The item is only looked up; no content type is assigned.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
