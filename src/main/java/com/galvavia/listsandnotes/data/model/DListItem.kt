/*
 * Defines one listItems row. Its defaults let callers build a new item with id 0, so Room assigns
 * the id on insert, and both timestamps take the time of construction. Encryption data lives in
 * nullable fields.
 */
package com.galvavia.listsandnotes.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "listItems")
data class DListItem(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    val name: String = "",
    val content: String = "",

    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),

    val isArchived: Boolean = false,
    val isPinned: Boolean = false,

    val selected: Int = 0,
    var color: Int = 0,

    val type: String = "note",
    val orderIndex: Int = 0,

    // Campos para encriptación
    val isEncrypted: Boolean = false,
    val encryptedContent: String? = null,
    val encryptionHint: String? = null, // Pista opcional para el usuario
    val encryptionTimestamp: Long? = null, // Fecha de encriptado
)
