/*
 * Holds the screen state for a combined collection of notes and lists. A search-text flow decides
 * which repository query feeds the exposed item list, and each write method launches a repository
 * update in the view model's scope, logging the outcome instead of throwing. The items flow
 * switches to a new query whenever the search text changes and cancels the previous one. It
 * collects upstream only while something observes it, and keeps running for five seconds after the
 * last observer leaves. A companion reference to the latest instance lets outside callers push a
 * refresh signal. Encryption and decryption swap an item's content through EncryptionManager and
 * write the new copy back with updateList.
 */
package com.galvavia.listsandnotes.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvavia.listsandnotes.data.database.AppDatabase
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.repository.ListItemRepository
import com.galvavia.listsandnotes.utils.EncryptionManager
import com.galvavia.listsandnotes.utils.Logger
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

@OptIn(ExperimentalCoroutinesApi::class)
class AllItemsViewModel(application: Application) : AndroidViewModel(application) {
    private val version = "0.9.1"
    
    /**
     * Assigned in init before items is built, because the flatMapLatest lambda below reads it.
     */
    private val listItemRepository: ListItemRepository
    
    // Search query state
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    // Filtered search results
    val items: StateFlow<List<DListItem>>
    
    // Events for triggering refresh
    private val _refreshEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * With one extra buffer slot, an emit made while a collector is still busy is buffered instead
     * of suspending the sender. With no collector and no replay, the signal is dropped.
     */
    val refreshEvent: SharedFlow<Unit> = _refreshEvent
    
    companion object {
        /**
         * Overwritten by each newly created view model, so only the most recent instance receives
         * refresh signals.
         */
        private var instance: AllItemsViewModel? = null
        
        /**
         * Does nothing when no instance is registered.
         */
        suspend fun emitRefresh() {
            instance?._refreshEvent?.emit(Unit)
        }
    }

    init {
        Logger.info("Initializing AllItemsViewModel")
        instance = this
        val database = AppDatabase.getDatabase(application)
        listItemRepository = ListItemRepository(database.noteListDao())
        
        // Example: typing "a" and then quickly "ab" cancels the search for "a" and collects only
        // the search for "ab". Observers see an empty list until the first query emits.
        items = _searchQuery
            .flatMapLatest { searchQuery ->
                Logger.debug("Search query changed: '$searchQuery'")
                // Only the exact empty string shows everything. A query of just spaces is not
                // empty, so it goes to searchDListItems.
                if (searchQuery.isEmpty()) {
                    // Show all notes and lists
                    listItemRepository.getAllDListItems()
                } else {
                    // Search both notes and lists
                    listItemRepository.searchDListItems(searchQuery)
                }
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = emptyList()
            )
        
        Logger.info("AllItemsViewModel initialized successfully")
    }

    // Update search query
    fun updateSearchQuery(query: String) {
        Logger.debug("Updating search query to: '$query'")
        // StateFlow ignores assigning a value equal to the current one, so setting the same text
        // again does not restart the query.
        _searchQuery.value = query
    }


    // Note operations
    fun addList(name: String, content: String, color: Int, selected: Int, type: String = "list") {
        Logger.info("Adding new list: name='$name', color=$color, type=$type")
        viewModelScope.launch {
            try {
                // Calculate next order index (max existing order + 1)
                val nextOrder = (listItemRepository.getAllDListItems().first().maxOfOrNull { it.orderIndex } ?: -1) + 1
                // The order index comes from a single snapshot taken with first(). For example,
                // existing indices 0, 3 and 5 give 6, and an empty table gives -1 + 1 = 0.
                val item = DListItem(
                    name = name,
                    content = content,
                    selected = selected,
                    color = color,
                    type = type,
                    orderIndex = nextOrder
                )
                // Notes and lists share this insert and differ only in their type string.
                listItemRepository.insertList(item)
                Logger.info("List added successfully: $name with orderIndex=$nextOrder")
            } catch (e: Exception) {
                Logger.error("Failed to add list: $name", e)
            }
        }
    }
    
    /**
     * Same steps as addList, with a different default type and different log text.
     */
    fun addNote(name: String, content: String, color: Int, selected: Int, type: String = "note") {
        Logger.info("Adding new note: name='$name', color=$color, type=$type")
        viewModelScope.launch {
            try {
                // Calculate next order index (max existing order + 1)
                val nextOrder = (listItemRepository.getAllDListItems().first().maxOfOrNull { it.orderIndex } ?: -1) + 1
                val item = DListItem(
                    name = name,
                    content = content,
                    selected = selected,
                    color = color,
                    type = type,
                    orderIndex = nextOrder
                )
                listItemRepository.insertList(item)
                Logger.info("Note added successfully: $name with orderIndex=$nextOrder")
            } catch (e: Exception) {
                Logger.error("Failed to add note: $name", e)
            }
        }
    }

    /**
     * Deletes using the whole item. deleteListItemFromId does the same when only the id is known.
     */
    fun deleteList(list: DListItem) {
        Logger.info("Deleting list: id=${list.id}, name='${list.name}'")
        viewModelScope.launch {
            try {
                listItemRepository.deleteList(list)
                Logger.info("List deleted successfully: ${list.name}")
            } catch (e: Exception) {
                Logger.error("Failed to delete list: ${list.name}", e)
            }
        }
    }
    
    fun deleteListItemFromId(id: Int) {
        Logger.info("Deleting list by id: $id")
        viewModelScope.launch {
            try {
                listItemRepository.deleteListById(id)
                Logger.info("List deleted successfully by id: $id")
            } catch (e: Exception) {
                Logger.error("Failed to delete list by id: $id", e)
            }
        }
    }

    /**
     * The flip is based on the isPinned value of the item passed in, not on a fresh read from
     * storage.
     */
    fun togglePinList(noteList: DListItem) {
        Logger.info("Toggling pin for list: id=${noteList.id}, name='${noteList.name}', currentPinned=${noteList.isPinned}")
        viewModelScope.launch {
            try {
                // Copy with the pin state flipped
                val updatedItem = noteList.copy(
                    isPinned = !noteList.isPinned,
                    updatedAt = System.currentTimeMillis()
                )
                listItemRepository.updateList(updatedItem)
                // !noteList.isPinned here is the new pin state, because noteList is the unchanged
                // original.
                Logger.info("List pin toggled successfully: ${noteList.name} -> ${!noteList.isPinned}")
            } catch (e: Exception) {
                Logger.error("Failed to toggle pin for list: ${noteList.name}", e)
            }
        }
    }
    
    // Reordering methods
    fun updateItemsOrder(items: List<DListItem>) {
        // List position becomes orderIndex. For example, [C, A, B] stores C=0, A=1, B=2, whatever
        // their previous indices were.
        Logger.info("Updating order for ${items.size} items")
        viewModelScope.launch {
            try {
                // Update order index for all items based on their new position
                val updatedItems = items.mapIndexed { index, item ->
                    item.copy(orderIndex = index, updatedAt = System.currentTimeMillis())
                }
                // All reordered copies are written in a single repository call.
                listItemRepository.updateListItems(updatedItems)
                Logger.info("Items order updated successfully")
            } catch (e: Exception) {
                Logger.error("Failed to update items order", e)
            }
        }
    }
    
    /**
     * Changes one item's order index by id. Unlike updateItemsOrder, it leaves updatedAt unchanged
     * and logs nothing on success.
     */
    fun updateItemOrder(itemId: Int, newOrder: Int) {
        viewModelScope.launch {
            try {
                listItemRepository.updateItemOrder(itemId, newOrder)
            } catch (e: Exception) {
                Logger.error("Failed to update item order: id=$itemId", e)
            }
        }
    }
    
    // Encryption functions
    fun encryptItem(item: DListItem, password: String, hint: String? = null) {
        Logger.info("Encrypting item: id=${item.id}, name='${item.name}'")
        viewModelScope.launch {
            try {
                // Encrypts only the plain content. Name, color and other fields stay readable.
                val result = EncryptionManager.encrypt(item.content, password)
                val encryptedText = result.encryptedText
                // The item is rewritten only when the result reports success and carries text.
                // Otherwise the stored item is untouched and the error is logged.
                if (result.success && encryptedText != null) {
                    val encryptedItem = item.copy(
                        content = "", // Clear original content
                        encryptedContent = encryptedText,
                        isEncrypted = true,
                        encryptionHint = hint,
                        encryptionTimestamp = System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis()
                    )
                    listItemRepository.updateList(encryptedItem)
                    Logger.info("Item encrypted successfully: ${item.name}")
                } else {
                    Logger.error("Encryption failed: ${result.error}")
                }
            } catch (e: Exception) {
                Logger.error("Failed to encrypt item: ${item.name}", e)
            }
        }
    }
    
    /**
     * Runs in the caller's coroutine so the caller can read the outcome. It returns false when
     * there is no ciphertext, when decryption fails, or when any exception is thrown.
     */
    suspend fun decryptItem(item: DListItem, password: String): Boolean {
        Logger.info("Decrypting item: id=${item.id}, name='${item.name}'")
        return try {
            val encryptedContent = item.encryptedContent
            if (encryptedContent == null) {
                Logger.error("Cannot decrypt: no encrypted content")
                // Returns false directly from inside the try expression, skipping the decryption
                // call.
                return false
            }
            
            val result = EncryptionManager.decrypt(encryptedContent, password)
            val decryptedText = result.decryptedText
            if (result.success && decryptedText != null) {
                // Reverses every field set by encryptItem, including the hint and encryption timestamp.
                val decryptedItem = item.copy(
                    content = decryptedText,
                    encryptedContent = null,
                    isEncrypted = false,
                    encryptionHint = null,
                    encryptionTimestamp = null,
                    updatedAt = System.currentTimeMillis()
                )
                // The decrypted content is saved in plain form, so the item is no longer locked in
                // storage.
                listItemRepository.updateList(decryptedItem)
                Logger.info("Item decrypted successfully: ${item.name}")
                true
            } else {
                Logger.error("Decryption failed: ${result.error}")
                false
            }
        } catch (e: Exception) {
            Logger.error("Failed to decrypt item: ${item.name}", e)
            false
        }
    }
    
    /**
     * Checks a password against the stored ciphertext without changing the item. Items with no
     * encrypted content always return false.
     */
    fun validatePassword(item: DListItem, password: String): Boolean {
        return item.encryptedContent?.let { encryptedContent ->
            EncryptionManager.validatePassword(encryptedContent, password)
        } ?: false
    }

    /**
     * The instance check keeps a newer view model's registration from being cleared when an older
     * one is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        Logger.info("AllItemsViewModel cleared")
        // Clearing this instance's own registration makes later emitRefresh calls no-ops.
        if (instance === this) instance = null
    }
}
