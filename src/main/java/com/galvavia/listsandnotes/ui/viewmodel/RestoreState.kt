/*
 * Restore progress states: idle, in progress, success, or error with a message.
 */
package com.galvavia.listsandnotes.ui.viewmodel

sealed class RestoreState {
    object Idle : RestoreState()
    object InProgress : RestoreState()
    object Success : RestoreState()
    data class Error(val message: String) : RestoreState()
}
