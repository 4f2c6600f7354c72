/*
 * Saves the item detail state through doSave only when the auto-save setting is on. When the
 * setting is off, the call does nothing and leaves every last-saved value as it was.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.galvavia.listsandnotes.ui.viewmodel.ItemDetailViewModel

/**
 * Every argument after the setting is passed through to doSave unchanged and in the same order.
 */
fun autoSaveIfEnabled(
    autoSaveEnabledState: State<Boolean>,
    vm: ItemDetailViewModel,
    itemType: String,
    itemId: Long,
    title: MutableState<String>,
    isEncrypted: MutableState<Boolean>,
    listItems: MutableState<List<ListItemData>>,
    content: MutableState<String>,
    color: MutableState<Int?>,
    lastSavedContent: MutableState<String>,
    lastSavedTitle: MutableState<String>,
    lastSavedColor: MutableState<Int?>,
    selected: MutableIntState,
    lastSavedSelected: MutableState<Int?>
) {
    // The setting is read at call time, so changing it takes effect on the next call.
    if (autoSaveEnabledState.value) {
        doSave(
            vm,
            itemType,
            itemId,
            title,
            isEncrypted,
            listItems,
            content,
            color,
            lastSavedContent,
            lastSavedTitle,
            lastSavedColor,
            selected,
            lastSavedSelected
        )
    }
}
