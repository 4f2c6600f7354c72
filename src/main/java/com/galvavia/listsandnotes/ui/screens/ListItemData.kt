package com.galvavia.listsandnotes.ui.screens

/**
 * A data class representing a single item in a checklist.
 */
data class ListItemData(
    val text: String,
    val isChecked: Boolean = false
)
