/*
 * Declares the settings a screen reads or writes, plus an observable flow for auto-save.
 */
package com.galvavia.listsandnotes.ui.screens

import kotlinx.coroutines.flow.StateFlow

interface PreferencesManagerPreviewable {
    var maxListItemLines: Int
    var autoSaveEnabled: Boolean
    var darkModeEnabled: Boolean?
    var showSearchBar: Boolean
    fun getAutoSaveEnabledFlow(): StateFlow<Boolean>
}
