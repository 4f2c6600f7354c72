/*
 * Implements the preferences interface in memory; most settings are plain fields, while auto-save
 * is backed by a StateFlow, so the property and the flow always agree.
 */
package com.galvavia.listsandnotes.ui.screens

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import com.galvavia.listsandnotes.utils.Utils

class PreferencesManagerPreviewMock : PreferencesManagerPreviewable {
    private val autoSaveFlow = MutableStateFlow(false)
    override fun getAutoSaveEnabledFlow(): StateFlow<Boolean> {
        return autoSaveFlow
    }

    override var darkModeEnabled: Boolean? = false
    /**
     * Starts at the shared card-row limit from Utils.
     */
    override var maxListItemLines: Int = Utils.MAX_ROWS_IN_CARD_ITEM
    override var autoSaveEnabled: Boolean
        get() = autoSaveFlow.value
        set(value) {
            // Setting the flow value notifies anyone collecting the flow returned above.
            autoSaveFlow.value = value
        }
    override var showSearchBar: Boolean = true
}
