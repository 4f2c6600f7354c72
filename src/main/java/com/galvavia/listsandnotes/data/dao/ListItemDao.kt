/*
 * Declares the Room operations on list_items: suspend writes that run once, and Flow reads that
 * emit again whenever the table changes. Reads keep archived and active items apart and sort each
 * set for display.
 */
package com.galvavia.listsandnotes.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.galvavia.listsandnotes.data.model.DListItem

import kotlinx.coroutines.flow.Flow

@Dao
interface ListItemDao {
    /**
     * Returns the row id of the inserted row.
     */
    @Insert
    suspend fun insertListItem(note: DListItem): Long

    @Update
    suspend fun updateListItem(note: DListItem)

    @Update
    suspend fun updateListItems(notes: List<DListItem>)

    @Delete
    suspend fun deleteListItem(note: DListItem)

    /**
     * A NULL isArchive counts as active. Items with equal orderIndex fall back to newest first.
     */
    @Query("SELECT * FROM list_items WHERE (isArchive IS NULL OR isArchive = 0) ORDER BY orderIndex ASC, createdAt DESC")
    fun getAllListItems(): Flow<List<DListItem>>

    @Query("SELECT * FROM list_items WHERE isArchive = 1 ORDER BY createdAt DESC")
    fun getArchivedListItems(): Flow<List<DListItem>>

    @Query("DELETE FROM list_items WHERE id = :id ")
    suspend fun deleteListItemFromId(id: Int)

    @Query("SELECT * FROM list_items WHERE id = :id ")
    fun getListItemFromId(id: Long): Flow<DListItem?>

    /**
     * LIKE matches only what the caller's pattern allows, so wildcards such as %milk% must be
     * added before calling.
     */
    @Query("SELECT * FROM list_items WHERE title LIKE :query OR content LIKE :query ORDER BY createdAt DESC")
    fun searchListItem(query: String): Flow<List<DListItem>>

    /**
     * When updatedAt is omitted, it defaults to the time of the call.
     */
    @Query("UPDATE list_items SET orderIndex = :newOrder, updatedAt = :updatedAt WHERE id = :itemId")
    suspend fun updateItemOrder(itemId: Int, newOrder: Int, updatedAt: Long = System.currentTimeMillis())
}
