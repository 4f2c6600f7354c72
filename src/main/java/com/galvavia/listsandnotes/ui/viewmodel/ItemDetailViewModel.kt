package com.galvavia.listsandnotes.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvavia.listsandnotes.data.database.AppDatabase
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.repository.ListItemRepository
import com.galvavia.listsandnotes.utils.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds one item for the detail screen; itemData stays null until loadItem's flow first emits.
 */
class ItemDetailViewModel(application: Application) : AndroidViewModel(application) {
    
    private val repository: ListItemRepository
    private val _itemData = MutableStateFlow<DListItem?>(null)
    val itemData: StateFlow<DListItem?> = _itemData.asStateFlow()

    init {
        val database = AppDatabase.getDatabase(application)
        repository = ListItemRepository(database.noteListDao())
        Logger.info("ItemDetailViewModel initialized")
    }

    /**
     * Load item data by ID and keep it updated while the flow emits
     */
    fun loadItem(itemId: Long, itemType: String) {
        Logger.info("Loading item: id=$itemId, type=$itemType")
        // Collection runs until viewModelScope is cancelled, so every later emission, including
        // null, overwrites itemData.
        viewModelScope.launch {
            try {
                repository.getListById(itemId).collect { item: DListItem? ->
                    _itemData.value = item
                    Logger.debug("Item loaded: id=$itemId, name=${item?.name}, type=${item?.type}")
                }
            } catch (e: Exception) {
                // Failures are only logged; itemData keeps its last value.
                Logger.error("Failed to load item: id=$itemId", e)
            }
        }
    }

    /**
     * Save item (create or update)
     * @param itemId Item ID (0 for new item)
     * @param itemType Item type, used for logging
     * @param title Item title
     * @param content Item content
     * @param color Color value (integer)
     * @param selected Selected/marker value
     * @param type Type/category
     * @param isEncrypted Encrypted items are not saved here; only a warning is logged
     */
    fun saveItem(
        itemId: Long,
        itemType: String,
        title: String,
        content: String,
        color: Int,
        selected: Int,
        type: String,
        isEncrypted: Boolean = false
    ) {
        // Checked before launching, so encrypted items never reach the repository from here.
        if (isEncrypted) {
            Logger.warn("Attempted to save encrypted item without encryption handling: id=$itemId, title='$title'")
            return
        }

        Logger.info("Saving item: id=$itemId, type=$itemType, title='$title'")
        viewModelScope.launch {
            try {
                // Updates depend on an earlier loadItem: while itemData is still null the save is
                // dropped without any log.
                val item = if (itemId != 0L) {
                    // Update existing item
                    val existingItem = _itemData.value ?: return@launch
                    // Fields not listed, including createdAt, keep the loaded item's values;
                    // itemId only selects this branch.
                    existingItem.copy(
                        name = title,
                        content = content,
                        selected = selected,
                        color = color,
                        type = type,
                        updatedAt = System.currentTimeMillis()
                    )
                } else {
                    // Create new item
                    DListItem(
                        name = title,
                        content = content,
                        selected = selected,
                        color = color,
                        type = type,
                        createdAt = System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis()
                    )
                }

                // Same zero test as above: 0 means insert, any other id means update.
                if (itemId == 0L) {
                    // Insert new item
                    val newId = repository.insertList(item)
                    Logger.info("New item created: id=$newId, title='$title'")
                } else {
                    // Update existing item
                    repository.updateList(item)
                    Logger.info("Item updated: id=$itemId, title='$title'")
                }
            } catch (e: Exception) {
                // Errors are only logged; the caller gets no result or state change.
                Logger.error("Failed to save item: id=$itemId, title='$title'", e)
            }
        }
    }
}
