/*
 * Implements the abstract database for Room by supplying the single DAO, the table DDL and the
 * expected column layout of listItems. Room drives the open delegate when it opens the file. It
 * calls createAllTables on a fresh database, onPreMigrate before migrations run, onValidateSchema
 * to compare the real table with the expected one, and onOpen to start change tracking. The
 * identity hash written into room_master_table is the same string handed to the delegate, so later
 * opens can detect a changed schema.
 */
package com.galvavia.listsandnotes.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import com.galvavia.listsandnotes.data.dao.ListItemDao
import com.galvavia.listsandnotes.data.dao.ListItemDao_Impl
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Constructed once, on the first noteListDao call, and reused after that.
   */
  private val _listItemDao: Lazy<ListItemDao> = lazy {
    ListItemDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Declares schema version 15 with two hash strings, and the first of them must match the one
    // stored in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(15,
        "b5bfb515d5f94ba8b061d494a06e9edc", "ed4c38fb3d52e8e258f1764e50cee123") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Nullability here matches the migrated layout: isEncrypted is non-null and the three
        // other encryption columns are nullable.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `listItems` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `content` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `color` INTEGER NOT NULL, `type` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `isEncrypted` INTEGER NOT NULL, `encryptedContent` TEXT, `encryptionHint` TEXT, `encryptionTimestamp` INTEGER)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5bfb515d5f94ba8b061d494a06e9edc')")
      }

      // Only listItems is dropped, which is what Room needs when it falls back to rebuilding the
      // schema.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `listItems`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts tracking listItems on this connection so observers learn of writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step and clears full-text search sync triggers.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsListItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, not-null flag and primary-key position, and only id has
        // position 1.
        _columnsListItems.put("id", Column("id", "INTEGER", true, 1, null, 1))
        _columnsListItems.put("name", Column("name", "TEXT", true, 0, null, 1))
        _columnsListItems.put("content", Column("content", "TEXT", true, 0, null, 1))
        _columnsListItems.put("createdAt", Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsListItems.put("updatedAt", Column("updatedAt", "INTEGER", true, 0, null, 1))
        _columnsListItems.put("isArchived", Column("isArchived", "INTEGER", true, 0, null, 1))
        _columnsListItems.put("isPinned", Column("isPinned", "INTEGER", true, 0, null, 1))
        _columnsListItems.put("selected", Column("selected", "INTEGER", true, 0, null, 1))
        _columnsListItems.put("color", Column("color", "INTEGER", true, 0, null, 1))
        _columnsListItems.put("type", Column("type", "TEXT", true, 0, null, 1))
        _columnsListItems.put("orderIndex", Column("orderIndex", "INTEGER", true, 0, null, 1))
        _columnsListItems.put("isEncrypted", Column("isEncrypted", "INTEGER", true, 0, null, 1))
        // These three are not-null false, matching the columns the 14 to 15 migration adds without
        // NOT NULL.
        _columnsListItems.put("encryptedContent", Column("encryptedContent", "TEXT", false, 0, null, 1))
        _columnsListItems.put("encryptionHint", Column("encryptionHint", "TEXT", false, 0, null, 1))
        _columnsListItems.put("encryptionTimestamp", Column("encryptionTimestamp", "INTEGER", false, 0, null, 1))
        val _foreignKeysListItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesListItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoListItems: TableInfo = TableInfo("listItems", _columnsListItems,
            _foreignKeysListItems, _indicesListItems)
        // Reads the actual layout from the connection, and a database migrated from 14 must end up
        // equal to the expected info.
        val _existingListItems: TableInfo = read(connection, "listItems")
        // On a mismatch Room gets false plus a message listing the expected and found layouts, and
        // treats the open as failed.
        if (!_infoListItems.equals(_existingListItems)) {
          return ValidationResult(false, """
              |listItems(com.galvavia.listsandnotes.data.model.DListItem).
              | Expected:
              |""".trimMargin() + _infoListItems + """
              |
              | Found:
              |""".trimMargin() + _existingListItems)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only listItems is tracked, with no shadow tables or views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "listItems")
  }

  public override fun clearAllTables() {
    // Deletes all rows from listItems, and false says there are no foreign keys to handle.
    super.performClear(false, "listItems")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Reports the converter classes the DAO needs, so Room can check that they were supplied.
    _typeConvertersMap.put(ListItemDao::class, ListItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * This set and the list below are empty because there are no automatic migrations, so the manual
   * 14 to 15 migration is the only upgrade path.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The default lazy is synchronized, so every caller shares one DAO instance.
   */
  public override fun noteListDao(): ListItemDao = _listItemDao.value
}
