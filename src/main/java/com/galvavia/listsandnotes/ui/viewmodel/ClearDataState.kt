/*
 * Clear-data progress states; success carries nothing, while error carries a message.
 */
package com.galvavia.listsandnotes.ui.viewmodel

sealed class ClearDataState {
    object Idle : ClearDataState()
    object InProgress : ClearDataState()
    object Success : ClearDataState()
    data class Error(val message: String) : ClearDataState()
}
