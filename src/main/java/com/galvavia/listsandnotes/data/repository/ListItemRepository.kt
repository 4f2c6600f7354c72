/*
 * Wraps a ListItemDao so the rest of the app reads list-and-note records as Flows and changes them
 * through suspend calls, logging each step through Logger. Read methods return the DAO's Flow as
 * is, so collectors get new results when the DAO emits them. Write methods log before and after
 * the DAO call; on any Exception they log the failure and rethrow it unchanged, so callers still
 * handle the error. Two pure helpers turn note text into lines or a short preview. The DAO is the
 * only state held.
 */
package com.galvavia.listsandnotes.data.repository

import com.galvavia.listsandnotes.data.dao.ListItemDao
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Logger
import com.galvavia.listsandnotes.utils.Utils
import kotlinx.coroutines.flow.Flow

class ListItemRepository(private val listItemDao: ListItemDao) {
    
    init {
        Logger.info("ListItemRepository initialized")
    }
    
    fun getAllDListItems(): Flow<List<DListItem>> {
        Logger.debug("Getting all DListItems (lists and notes)")
        return listItemDao.getAllListItems()
    }

    fun searchDListItems(query: String): Flow<List<DListItem>> {
        Logger.debug("Searching DListItems: query='$query'")
        return listItemDao.searchListItem(query)
    }

    /**
     * Returns the same DAO query as getAllDListItems, so no filtering by type happens here.
     */
    fun getAllLists(): Flow<List<DListItem>> {
        Logger.debug("Getting all lists")
        return listItemDao.getAllListItems()
    }

    fun getArchivedLists(): Flow<List<DListItem>> {
        Logger.debug("Getting archived lists")
        return listItemDao.getArchivedListItems()
    }

    fun getListById(id: Long): Flow<DListItem?> {
        Logger.debug("Getting list by id: $id")
        return listItemDao.getListItemFromId(id)
    }

    /**
     * Uses the same DAO search as searchDListItems.
     */
    fun searchLists(query: String): Flow<List<DListItem>> {
        Logger.debug("Searching lists: query='$query'")
        return listItemDao.searchListItem(query)
    }
    
    /**
     * Splits on "\n", drops blank lines and trims each remaining line; every branch trims, so "[x]
     * " and "[ ] " prefixes are kept. Example: "  [x] milk\n\n[ ] eggs " gives ["[x] milk", "[ ]
     * eggs"]; the first line falls to the else branch because of its leading spaces but ends up
     * the same.
     */
    fun parseItemContentsToListItems(content: String): List<String> {
        return content.split("\n")
            .filter { it.isNotBlank() }
            .map { line ->
                when {
                    line.startsWith("[x] ", ignoreCase = true) -> line.trim()
                    line.startsWith("[ ] ") -> line.trim()
                    else -> line.trim()
                }
            }
    }
    
    /**
     * Null becomes "". Text of at most maxChars is returned whole; longer text keeps its first
     * maxChars characters plus "...", e.g. maxChars 5 and "shopping" give "shopp...". A negative
     * maxChars makes substring throw.
     */
    fun shortenedItemContents(text: String?, maxChars: Int = Utils.DEFAULT_NOTE_TEXT_PREVIEW_LENGTH): String {
        val safeText = text ?: ""
        return if (safeText.length <= maxChars) {
            safeText
        } else {
            safeText.substring(0, maxChars) + "..."
        }
    }

    /**
     * Returns the DAO's result, which is logged as the new id.
     */
    suspend fun insertList(list: DListItem): Long {
        Logger.info("Inserting list: name='${list.name}', color=${list.color}")
        return try {
            val result = listItemDao.insertListItem(list)
            Logger.info("List inserted successfully: id=$result, name='${list.name}'")
            result
        } catch (e: Exception) {
            Logger.error("Failed to insert list: name='${list.name}'", e)
            throw e
        }
    }

    suspend fun updateList(list: DListItem) {
        Logger.info("Updating list: id=${list.id}, name='${list.name}'")
        try {
            listItemDao.updateListItem(list)
            Logger.info("List updated successfully: id=${list.id}")
        } catch (e: Exception) {
            Logger.error("Failed to update list: id=${list.id}, name='${list.name}'", e)
            throw e
        }
    }

    /**
     * Passes the whole list in one DAO call; an empty list still reaches the DAO and logs 0 items.
     */
    suspend fun updateListItems(lists: List<DListItem>){
        Logger.info("Batch updating ${lists.size} list items")
        try {
            listItemDao.updateListItems(lists)
            Logger.info("Batch update successful: ${lists.size} items")
        } catch (e: Exception) {
            Logger.error("Failed to batch update list items", e)
            throw e
        }
    }

    suspend fun deleteList(list: DListItem) {
        Logger.info("Deleting list:  id=${list.id} title='${list.name}', type='${list.type}'")
        try {
            listItemDao.deleteListItem(list)
            Logger.info("List deleted successfully: id=${list.id} title='${list.name}', type='${list.type}'")
        } catch (e: Exception) {
            Logger.error("Failed to delete list:  id=${list.id} title='${list.name}', type='${list.type}'", e)
            throw e
        }
    }

    suspend fun deleteListById(id: Int) {
        Logger.info("Deleting list by id: $id")
        try {
            listItemDao.deleteListItemFromId(id)
            Logger.info("List deleted successfully by id: $id")
        } catch (e: Exception) {
            Logger.error("Failed to delete list by id: $id", e)
            throw e
        }
    }

    /**
     * Unlike the other writes, nothing is logged before the DAO call, only on success or failure.
     */
    suspend fun updateItemOrder(itemId: Int, newOrder: Int){
        try {
            listItemDao.updateItemOrder(itemId, newOrder)
            Logger.info("Item order updated successfully: itemId=$itemId to newOrder:$newOrder")
        } catch (e: Exception) {
            Logger.error("Failed to update item order: itemId=$itemId to newOrder:$newOrder", e)
            throw e
        }
    }
}
