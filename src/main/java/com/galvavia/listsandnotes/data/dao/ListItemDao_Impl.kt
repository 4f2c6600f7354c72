/*
 * Implements ListItemDao on the `listItems` table of a Room database. It turns DListItem objects
 * into SQL parameters, and result rows back into DListItem objects. Writes use either three
 * statement adapters built once in init (insert-or-replace, delete by id, update by id) or
 * statements written inline, and each write runs through performSuspending on a writable
 * connection inside a transaction. Reads are Flows from createFlow that watch `listItems`, so each
 * query runs again and emits a fresh result after that table changes. All four reads map the
 * fifteen columns the same way: booleans stored as integers, three nullable encryption columns,
 * and Int fields narrowed from the stored Long.
 */
package com.galvavia.listsandnotes.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.galvavia.listsandnotes.data.model.DListItem

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Holds the database and the three adapters for the object's whole life. Every public method
 * borrows a connection from __db per call, so no statement or connection is kept between calls.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class ListItemDao_Impl(
  __db: RoomDatabase,
) : ListItemDao {
  /**
   * The database that every read and write runs against. Both performSuspending and createFlow get
   * their connections from it.
   */
  private val __db: RoomDatabase

  /**
   * Used only by insertListItem. Its SQL text and its bind order must stay in step column by
   * column.
   */
  private val __insertAdapterOfDListItem: EntityInsertAdapter<DListItem>

  /**
   * Used only by deleteListItem. It matches on the primary key alone.
   */
  private val __deleteAdapterOfDListItem: EntityDeleteOrUpdateAdapter<DListItem>

  /**
   * Used by updateListItem for one entity and by updateListItems for a batch.
   */
  private val __updateAdapterOfDListItem: EntityDeleteOrUpdateAdapter<DListItem>
  /**
   * The adapters are built here rather than per call, so each call reuses the same query text and
   * binding logic.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfDListItem = object : EntityInsertAdapter<DListItem>() {
      // `OR REPLACE` means a row that conflicts on a unique key, such as an existing id, is
      // removed and the new row is written in its place. `nullif(?, 0)` sends an id of 0 as NULL
      // instead of the value 0. So a new DListItem with id 0 is not stored under id 0, and the
      // stored key comes back from insertAndReturnId.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `listItems` (`id`,`name`,`content`,`createdAt`,`updatedAt`,`isArchived`,`isPinned`,`selected`,`color`,`type`,`orderIndex`,`isEncrypted`,`encryptedContent`,`encryptionHint`,`encryptionTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DListItem) {
        // Bind positions 1 to 15 follow the column list in createQuery exactly. Reordering either
        // side alone would write values into the wrong columns.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.content)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        // Booleans are stored as 1 or 0. The read paths turn them back with `!= 0`, so isArchived
        // true is written as 1, which is what the `isArchived = 0` and `isArchived = 1` filters in
        // the queries test.
        val _tmp: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindLong(8, entity.selected.toLong())
        statement.bindLong(9, entity.color.toLong())
        statement.bindText(10, entity.type)
        statement.bindLong(11, entity.orderIndex.toLong())
        val _tmp_2: Int = if (entity.isEncrypted) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        // The three encryption fields are nullable. A null must be bound explicitly with bindNull,
        // because a slot that was never bound would not be set by this entity.
        val _tmp_3: String? = entity.encryptedContent
        if (_tmp_3 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_3)
        }
        val _tmp_4: String? = entity.encryptionHint
        if (_tmp_4 == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmp_4)
        }
        val _tmp_5: Long? = entity.encryptionTimestamp
        if (_tmp_5 == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmp_5)
        }
      }
    }
    // Only the id is read from the entity. A DListItem whose other fields are stale still deletes
    // the row with its id, and an id with no row deletes nothing.
    this.__deleteAdapterOfDListItem = object : EntityDeleteOrUpdateAdapter<DListItem>() {
      protected override fun createQuery(): String = "DELETE FROM `listItems` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DListItem) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfDListItem = object : EntityDeleteOrUpdateAdapter<DListItem>() {
      // `id` is both set (position 1) and matched (position 16) with the same value, so the key
      // never changes. `OR ABORT` makes a constraint conflict fail the statement, and inside the
      // transaction that exception reaches the caller.
      protected override fun createQuery(): String = "UPDATE OR ABORT `listItems` SET `id` = ?,`name` = ?,`content` = ?,`createdAt` = ?,`updatedAt` = ?,`isArchived` = ?,`isPinned` = ?,`selected` = ?,`color` = ?,`type` = ?,`orderIndex` = ?,`isEncrypted` = ?,`encryptedContent` = ?,`encryptionHint` = ?,`encryptionTimestamp` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DListItem) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.content)
        statement.bindLong(4, entity.createdAt)
        statement.bindLong(5, entity.updatedAt)
        val _tmp: Int = if (entity.isArchived) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindLong(8, entity.selected.toLong())
        statement.bindLong(9, entity.color.toLong())
        statement.bindText(10, entity.type)
        statement.bindLong(11, entity.orderIndex.toLong())
        val _tmp_2: Int = if (entity.isEncrypted) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        val _tmp_3: String? = entity.encryptedContent
        if (_tmp_3 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_3)
        }
        val _tmp_4: String? = entity.encryptionHint
        if (_tmp_4 == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmp_4)
        }
        val _tmp_5: Long? = entity.encryptionTimestamp
        if (_tmp_5 == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmp_5)
        }
        // Position 16 fills the WHERE clause. If no row has this id, the update changes nothing
        // and no row is inserted.
        statement.bindLong(16, entity.id.toLong())
      }
    }
  }

  /**
   * Returns the row id SQLite assigned or reused. For a new item whose id was 0, that return value
   * is the id to keep, because the passed DListItem is not changed.
   */
  public override suspend fun insertListItem(note: DListItem): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDListItem.insertAndReturnId(_connection, note)
  }

  /**
   * Runs the delete adapter inside a write transaction. Matching is by id only.
   */
  public override suspend fun deleteListItem(note: DListItem): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfDListItem.handle(_connection, note)
  }

  /**
   * Replaces every stored column of the row with this id by the entity's current values, including
   * updatedAt as given. This method does not set timestamps.
   */
  public override suspend fun updateListItem(note: DListItem): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDListItem.handle(_connection, note)
  }

  /**
   * handleMultiple runs the update once per entity within one transaction. If one update throws,
   * none of the batch is committed. An empty list makes no change.
   */
  public override suspend fun updateListItems(notes: List<DListItem>): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDListItem.handleMultiple(_connection, notes)
  }

  /**
   * Returns only rows that are not archived, so an item disappears from this Flow as soon as it is
   * archived and appears in getArchivedListItems.
   */
  public override fun getAllListItems(): Flow<List<DListItem>> {
    // Sort keys in order: pinned items first, then orderIndex ascending, then newest updatedAt.
    // Example: A(pinned, order 5), B(unpinned, order 0, updatedAt 10), C(unpinned, order 0,
    // updatedAt 20) come out as A, C, B.
    val _sql: String = "SELECT * FROM listItems WHERE isArchived = 0 ORDER BY isPinned DESC, orderIndex ASC, updatedAt DESC"
    // `false` keeps the read outside a transaction. The array lists the tables whose changes
    // trigger a new run of this block, so a write to `listItems` makes the Flow emit again.
    return createFlow(__db, false, arrayOf("listItems")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run, not once per row. If the result
        // lacks a named column, getColumnIndexOrThrow throws instead of reading the wrong
        // position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfIsEncrypted: Int = getColumnIndexOrThrow(_stmt, "isEncrypted")
        val _columnIndexOfEncryptedContent: Int = getColumnIndexOrThrow(_stmt, "encryptedContent")
        val _columnIndexOfEncryptionHint: Int = getColumnIndexOrThrow(_stmt, "encryptionHint")
        val _columnIndexOfEncryptionTimestamp: Int = getColumnIndexOrThrow(_stmt, "encryptionTimestamp")
        val _result: MutableList<DListItem> = mutableListOf()
        // step() advances one row at a time and returns false after the last row. With no matching
        // rows the loop never runs, and an empty list is emitted.
        while (_stmt.step()) {
          val _item: DListItem
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          // Any nonzero stored value reads back as true, not only 1.
          _tmpIsArchived = _tmp != 0
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpSelected: Int
          _tmpSelected = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpColor: Int
          _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpIsEncrypted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEncrypted).toInt()
          _tmpIsEncrypted = _tmp_2 != 0
          val _tmpEncryptedContent: String?
          if (_stmt.isNull(_columnIndexOfEncryptedContent)) {
            _tmpEncryptedContent = null
          } else {
            _tmpEncryptedContent = _stmt.getText(_columnIndexOfEncryptedContent)
          }
          val _tmpEncryptionHint: String?
          if (_stmt.isNull(_columnIndexOfEncryptionHint)) {
            _tmpEncryptionHint = null
          } else {
            _tmpEncryptionHint = _stmt.getText(_columnIndexOfEncryptionHint)
          }
          val _tmpEncryptionTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEncryptionTimestamp)) {
            _tmpEncryptionTimestamp = null
          } else {
            _tmpEncryptionTimestamp = _stmt.getLong(_columnIndexOfEncryptionTimestamp)
          }
          // Arguments are passed by position in the DListItem constructor's order. A change to
          // that constructor's parameter order must be reflected here and in the other three read
          // paths.
          _item = DListItem(_tmpId,_tmpName,_tmpContent,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsArchived,_tmpIsPinned,_tmpSelected,_tmpColor,_tmpType,_tmpOrderIndex,_tmpIsEncrypted,_tmpEncryptedContent,_tmpEncryptionHint,_tmpEncryptionTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when mapping throws, so each run of the Flow's block
        // releases its statement.
        _stmt.close()
      }
    }
  }

  /**
   * Archived items ignore pinning and orderIndex. They are listed newest updatedAt first.
   */
  public override fun getArchivedListItems(): Flow<List<DListItem>> {
    val _sql: String = "SELECT * FROM listItems WHERE isArchived = 1 ORDER BY updatedAt DESC"
    return createFlow(__db, false, arrayOf("listItems")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfIsEncrypted: Int = getColumnIndexOrThrow(_stmt, "isEncrypted")
        val _columnIndexOfEncryptedContent: Int = getColumnIndexOrThrow(_stmt, "encryptedContent")
        val _columnIndexOfEncryptionHint: Int = getColumnIndexOrThrow(_stmt, "encryptionHint")
        val _columnIndexOfEncryptionTimestamp: Int = getColumnIndexOrThrow(_stmt, "encryptionTimestamp")
        val _result: MutableList<DListItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: DListItem
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp != 0
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpSelected: Int
          _tmpSelected = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpColor: Int
          _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpIsEncrypted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEncrypted).toInt()
          _tmpIsEncrypted = _tmp_2 != 0
          val _tmpEncryptedContent: String?
          if (_stmt.isNull(_columnIndexOfEncryptedContent)) {
            _tmpEncryptedContent = null
          } else {
            _tmpEncryptedContent = _stmt.getText(_columnIndexOfEncryptedContent)
          }
          val _tmpEncryptionHint: String?
          if (_stmt.isNull(_columnIndexOfEncryptionHint)) {
            _tmpEncryptionHint = null
          } else {
            _tmpEncryptionHint = _stmt.getText(_columnIndexOfEncryptionHint)
          }
          val _tmpEncryptionTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEncryptionTimestamp)) {
            _tmpEncryptionTimestamp = null
          } else {
            _tmpEncryptionTimestamp = _stmt.getLong(_columnIndexOfEncryptionTimestamp)
          }
          _item = DListItem(_tmpId,_tmpName,_tmpContent,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsArchived,_tmpIsPinned,_tmpSelected,_tmpColor,_tmpType,_tmpOrderIndex,_tmpIsEncrypted,_tmpEncryptedContent,_tmpEncryptionHint,_tmpEncryptionTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits null when no row has this id, including after the item is deleted, and emits the row
   * again after each change to `listItems`. It takes a Long id, while the write methods use Int.
   */
  public override fun getListItemFromId(id: Long): Flow<DListItem?> {
    val _sql: String = "SELECT * FROM listItems WHERE id = ?"
    return createFlow(__db, false, arrayOf("listItems")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only parameter is bound before the column lookups and before step(), because step()
        // runs the query with whatever is bound at that moment.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfIsEncrypted: Int = getColumnIndexOrThrow(_stmt, "isEncrypted")
        val _columnIndexOfEncryptedContent: Int = getColumnIndexOrThrow(_stmt, "encryptedContent")
        val _columnIndexOfEncryptionHint: Int = getColumnIndexOrThrow(_stmt, "encryptionHint")
        val _columnIndexOfEncryptionTimestamp: Int = getColumnIndexOrThrow(_stmt, "encryptionTimestamp")
        val _result: DListItem?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp != 0
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpSelected: Int
          _tmpSelected = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpColor: Int
          _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpIsEncrypted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEncrypted).toInt()
          _tmpIsEncrypted = _tmp_2 != 0
          val _tmpEncryptedContent: String?
          if (_stmt.isNull(_columnIndexOfEncryptedContent)) {
            _tmpEncryptedContent = null
          } else {
            _tmpEncryptedContent = _stmt.getText(_columnIndexOfEncryptedContent)
          }
          val _tmpEncryptionHint: String?
          if (_stmt.isNull(_columnIndexOfEncryptionHint)) {
            _tmpEncryptionHint = null
          } else {
            _tmpEncryptionHint = _stmt.getText(_columnIndexOfEncryptionHint)
          }
          val _tmpEncryptionTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEncryptionTimestamp)) {
            _tmpEncryptionTimestamp = null
          } else {
            _tmpEncryptionTimestamp = _stmt.getLong(_columnIndexOfEncryptionTimestamp)
          }
          _result = DListItem(_tmpId,_tmpName,_tmpContent,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsArchived,_tmpIsPinned,_tmpSelected,_tmpColor,_tmpType,_tmpOrderIndex,_tmpIsEncrypted,_tmpEncryptedContent,_tmpEncryptionHint,_tmpEncryptionTimestamp)
        } else {
          // The no-row case leaves _result as null instead of throwing, and the Flow passes that
          // null on.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches a substring of the name or the content and, like getAllListItems, leaves out archived
   * items and uses the same ordering. An empty query gives the pattern `%%`, which matches every
   * unarchived item.
   */
  public override fun searchListItem(query: String): Flow<List<DListItem>> {
    // The text is joined into the pattern by `||` inside SQL, not in Kotlin. A `%` or `_` typed in
    // the query therefore acts as a LIKE wildcard. SQLite's LIKE ignores case for ASCII letters by
    // default.
    val _sql: String = "SELECT * FROM listItems WHERE (name LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%') AND isArchived = 0 ORDER BY isPinned DESC, orderIndex ASC, updatedAt DESC"
    return createFlow(__db, false, arrayOf("listItems")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same query text fills both placeholders: position 1 for name and position 2 for
        // content.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "isArchived")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
        val _columnIndexOfIsEncrypted: Int = getColumnIndexOrThrow(_stmt, "isEncrypted")
        val _columnIndexOfEncryptedContent: Int = getColumnIndexOrThrow(_stmt, "encryptedContent")
        val _columnIndexOfEncryptionHint: Int = getColumnIndexOrThrow(_stmt, "encryptionHint")
        val _columnIndexOfEncryptionTimestamp: Int = getColumnIndexOrThrow(_stmt, "encryptionTimestamp")
        val _result: MutableList<DListItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: DListItem
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpIsArchived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          _tmpIsArchived = _tmp != 0
          val _tmpIsPinned: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_1 != 0
          val _tmpSelected: Int
          _tmpSelected = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpColor: Int
          _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
          val _tmpIsEncrypted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsEncrypted).toInt()
          _tmpIsEncrypted = _tmp_2 != 0
          val _tmpEncryptedContent: String?
          if (_stmt.isNull(_columnIndexOfEncryptedContent)) {
            _tmpEncryptedContent = null
          } else {
            _tmpEncryptedContent = _stmt.getText(_columnIndexOfEncryptedContent)
          }
          val _tmpEncryptionHint: String?
          if (_stmt.isNull(_columnIndexOfEncryptionHint)) {
            _tmpEncryptionHint = null
          } else {
            _tmpEncryptionHint = _stmt.getText(_columnIndexOfEncryptionHint)
          }
          val _tmpEncryptionTimestamp: Long?
          if (_stmt.isNull(_columnIndexOfEncryptionTimestamp)) {
            _tmpEncryptionTimestamp = null
          } else {
            _tmpEncryptionTimestamp = _stmt.getLong(_columnIndexOfEncryptionTimestamp)
          }
          _item = DListItem(_tmpId,_tmpName,_tmpContent,_tmpCreatedAt,_tmpUpdatedAt,_tmpIsArchived,_tmpIsPinned,_tmpSelected,_tmpColor,_tmpType,_tmpOrderIndex,_tmpIsEncrypted,_tmpEncryptedContent,_tmpEncryptionHint,_tmpEncryptionTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by a raw id without loading the row first. An id that matches nothing leaves the table
   * unchanged.
   */
  public override suspend fun deleteListItemFromId(id: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM listItems WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id.toLong())
      // A single step() runs the DELETE. Nothing is read back, so the caller cannot tell whether a
      // row was removed.
      _stmt.step()
    }
  }

  /**
   * Changes only orderIndex and updatedAt of one row and leaves every other row's orderIndex
   * alone. Moving an item between two others is up to the caller, for example by calling this once
   * per affected item.
   */
  public override suspend fun updateItemOrder(
    itemId: Int,
    newOrder: Int,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE listItems SET orderIndex = ?, updatedAt = ? WHERE id = ?"
    // use closes the statement after step() even if binding or execution throws. The surrounding
    // transaction then commits or rolls back the change.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, newOrder.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 3
      _stmt.bindLong(_argIndex, itemId.toLong())
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list: every column maps to an Int, Long, String or Boolean handled inline
     * above, so no extra type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
