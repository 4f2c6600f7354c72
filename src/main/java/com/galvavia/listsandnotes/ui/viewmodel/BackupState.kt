/*
 * Backup progress states; success carries the file path and error carries a message.
 */
package com.galvavia.listsandnotes.ui.viewmodel

sealed class BackupState {
    object Idle : BackupState()
    object InProgress : BackupState()
    data class Success(val filePath: String) : BackupState()
    data class Error(val message: String) : BackupState()
}
