package com.galvavia.listsandnotes.ui.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galvavia.listsandnotes.data.database.AppDatabase
import com.galvavia.listsandnotes.data.repository.ListItemRepository
import com.galvavia.listsandnotes.utils.Logger
import com.galvavia.listsandnotes.utils.TestDataGenerator
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the Settings screen.
 * Handles database backup, restore and clear operations.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

  private val database = AppDatabase.getDatabase(application)

  // Backup state
  private val _backupState = MutableStateFlow<BackupState>(BackupState.Idle)
  val backupState: StateFlow<BackupState> = _backupState.asStateFlow()

  // Restore state
  private val _restoreState = MutableStateFlow<RestoreState>(RestoreState.Idle)
  val restoreState: StateFlow<RestoreState> = _restoreState.asStateFlow()

  // Clear data state
  private val _clearDataState = MutableStateFlow<ClearDataState>(ClearDataState.Idle)
  val clearDataState: StateFlow<ClearDataState> = _clearDataState.asStateFlow()

  // Event to trigger app restart
  private val _restartEvent = MutableSharedFlow<Unit>(
    replay = 0,
    extraBufferCapacity = 1,
  )
  /**
   * With replay 0, a restart emitted while nothing is collecting is dropped; the one-slot buffer
   * lets emit return without waiting for a slow collector.
   */
  val restartEvent: SharedFlow<Unit> = _restartEvent


  /**
   * Backup the database to the user-selected Uri.
   */
  fun backupDatabase(destinationUri: Uri) {
    viewModelScope.launch {
      try {
        // InProgress is set before the database is closed, so observers see it for the whole
        // operation.
        _backupState.value = BackupState.InProgress
        Logger.info("Starting database backup to user-selected location...")

        // Close the database
        database.close()

        // Get the database file path
        val dbPath = getApplication<Application>().getDatabasePath("lists_and_notes_database")

        // Backup needs an existing file; when it is absent the database is reopened and no restart
        // is emitted.
        if (!dbPath.exists()) {
          Logger.error("Database file not found at: ${dbPath.absolutePath}")
          _backupState.value = BackupState.Error("Database file not found")
          // Reopen database
          AppDatabase.getDatabase(getApplication<Application>())
          return@launch
        }

        // Copy the database file to the user-selected Uri
        val contentResolver = getApplication<Application>().contentResolver
        // A null stream only sets the error state; execution still continues to the reopen and
        // restart below.
        contentResolver.openOutputStream(destinationUri)?.use { outputStream ->
          FileInputStream(dbPath).use { inputStream ->
            inputStream.copyTo(outputStream)
          }
          Logger.info("Database backup completed successfully to: \"$destinationUri\"")
          _backupState.value = BackupState.Success(destinationUri.toString())
        } ?: run {
          Logger.error("Failed to open output stream for URI: \"$destinationUri\"")
          _backupState.value = BackupState.Error("Failed to open destination file")
        }

        // Reopen the database
        AppDatabase.getDatabase(getApplication<Application>())

        // Restart app
        _restartEvent.emit(Unit)
        Logger.info("Restart event emitted after backup of database file: \"$destinationUri\" ")

      } catch (e: Exception) {
        Logger.error("Failed to backup database file: \"$destinationUri\"", e)
        _backupState.value = BackupState.Error(e.message ?: "Unknown error")
        // Reopen database
        try {
          AppDatabase.getDatabase(getApplication<Application>())
        } catch (reopenException: Exception) {
          // The original backup error is named here, and the reopen failure is attached as the
          // logged exception.
          Logger.error("Failed to reopen database after backup error.  Exception: \"${e.message}\"",
            reopenException)
        }
      }
    }
  }

  /**
   * Restore the database from a user-selected Uri.
   */
  fun restoreDatabase(sourceUri: Uri) {
    viewModelScope.launch {
      try {
        _restoreState.value = RestoreState.InProgress
        Logger.info("Starting database restore from user-selected file...")

        // Close the database
        database.close()

        // Get the database file path
        val dbPath = getApplication<Application>().getDatabasePath("lists_and_notes_database")

        // Create a temporary file for validation
        val tempFile = File(getApplication<Application>().cacheDir, "temp_restore.db")

        val contentResolver = getApplication<Application>().contentResolver
        // The backup is copied to a cache file first, so the live database file is untouched until
        // the copy has been read fully and has passed the header check.
        contentResolver.openInputStream(sourceUri)?.use { inputStream ->
          tempFile.outputStream().use { outputStream ->
            inputStream.copyTo(outputStream)
          }
        } ?: run {
          Logger.error("Failed to open input stream for URI: \"$sourceUri\"")
          _restoreState.value = RestoreState.Error("Failed to read backup file: \"$sourceUri\"")
          // The database was closed above, so every early return reopens it to leave the app with
          // a usable instance.
          AppDatabase.getDatabase(getApplication<Application>())
          return@launch
        }

        // Validate that the downloaded file is a valid SQLite database
        if (!isValidSQLiteDatabase(tempFile)) {
          Logger.error("Invalid SQLite database file: \"$sourceUri\"")
          // The rejected copy is removed so it cannot be picked up by a later restore.
          tempFile.delete()
          _restoreState.value = RestoreState.Error("Invalid database file: \"$sourceUri\"")
          AppDatabase.getDatabase(getApplication<Application>())
          return@launch
        }

        // Delete existing database files including WAL auxiliary files
        dbPath.delete()
        // The -shm and -wal files belong to the old database; left in place, SQLite could apply
        // the old write-ahead log to the restored file.
        File(dbPath.absolutePath + "-shm").delete()
        File(dbPath.absolutePath + "-wal").delete()

        // Copy the restored database to the app's database directory
        FileInputStream(tempFile).use { inputStream ->
          FileOutputStream(dbPath).use { outputStream ->
            inputStream.copyTo(outputStream)
          }
        }

        // Reopen the database
        AppDatabase.getDatabase(getApplication<Application>())

        Logger.info("Database restore completed successfully from: \"$sourceUri\"")
        // Success is published after the database is reopened and before the temporary copy is
        // deleted.
        _restoreState.value = RestoreState.Success

        // Clean up temp file
        tempFile.delete()

        // Trigger refresh of the all items list
        launch {
          // Runs in a child coroutine so the refresh does not hold up the restart event that
          // follows.
          AllItemsViewModel.emitRefresh()
        }

        // Restart app
        _restartEvent.emit(Unit)
        Logger.info("Restart event emitted after restore")

      } catch (e: Exception) {
        Logger.error("Failed to restore database: \"$sourceUri\"", e)
        _restoreState.value = RestoreState.Error(e.message ?: "Unknown error")
        // Reopen database
        try {
          AppDatabase.getDatabase(getApplication<Application>())
        } catch (reopenException: Exception) {
          Logger.error("Failed to reopen database: \"$sourceUri\" after restore. Exception: \"${reopenException.message}\"",
            reopenException)
        }
      }
    }
  }

  /**
   * Validates that a file is a valid SQLite database by checking the header.
   */
  private fun isValidSQLiteDatabase(file: File): Boolean {
    // Any I/O failure while checking counts as an invalid file.
    return try {
      // A SQLite file starts with a 100-byte header, so anything shorter cannot be a database.
      if (!file.exists() || file.length() < 100) {
        return false
      }

      // Check SQLite header (first 16 bytes)
      val header = ByteArray(16)
      file.inputStream().use { inputStream ->
        val bytesRead = inputStream.read(header)
        // A single read that returns fewer than 16 bytes rejects the file rather than retrying.
        if (bytesRead != 16) {
          return false
        }

        // SQLite header string
        val sqliteHeader = "SQLite format 3"
        // The 16 header bytes hold the 15-character marker plus a terminating byte; startsWith
        // means that last byte never affects the result.
        val headerString = String(header, Charsets.UTF_8).trim()

        headerString.startsWith(sqliteHeader)
      }
    } catch (e: Exception) {
      Logger.error("Error validating SQLite database", e)
      false
    }
  }

  /**
   * Reset backup state to idle
   */
  fun resetBackupState() {
    _backupState.value = BackupState.Idle
  }

  /**
   * Reset restore state to idle
   */
  fun resetRestoreState() {
    _restoreState.value = RestoreState.Idle
  }

  /**
   * Clear all data from the database
   */
  fun clearAllData() {
    viewModelScope.launch {
      try {
        _clearDataState.value = ClearDataState.InProgress
        Logger.info("Starting to clear all data from database...")

        // Close the database first
        database.close()

        // Get database file and delete it
        val dbPath = getApplication<Application>().getDatabasePath("lists_and_notes_database")
        
        // With no database file there is nothing to delete, so this path still reports success and
        // restarts.
        if (!dbPath.exists()) {
          Logger.warn("Database file not found, nothing to clear")
          // Reopen empty database
          AppDatabase.getDatabase(getApplication<Application>())
          _clearDataState.value = ClearDataState.Success
          // Trigger refresh of the all items list
          launch {
            AllItemsViewModel.emitRefresh()
          }
          // Restart app
          _restartEvent.emit(Unit)
          Logger.info("Restart event emitted after clear (no DB)")
          return@launch
        }

        // Delete database and auxiliary files
        val dbDeleted = dbPath.delete()
        val shmDeleted = File(dbPath.absolutePath + "-shm").delete()
        val walDeleted = File(dbPath.absolutePath + "-wal").delete()

        Logger.info("Database files deleted: main=$dbDeleted, shm=$shmDeleted, wal=$walDeleted")

        // Reopen the database - a fresh empty database is created
        AppDatabase.getDatabase(getApplication<Application>())

        // After the files are removed, getDatabase opens the path anew, which yields an empty
        // database.
        Logger.info("All data cleared successfully, fresh database created")
        _clearDataState.value = ClearDataState.Success

        // Trigger refresh of the all items list
        launch {
          AllItemsViewModel.emitRefresh()
        }

        // Restart app
        _restartEvent.emit(Unit)
        Logger.info("Restart event emitted after clear")

      } catch (e: Exception) {
        Logger.error("Failed to clear all data", e)
        _clearDataState.value = ClearDataState.Error(e.message ?: "Unknown error")
        // Reopen empty database
        try {
          AppDatabase.getDatabase(getApplication<Application>())
        } catch (reopenException: Exception) {
          Logger.error("Failed to reopen database after clear error. Exception: \"$reopenException\"",
            reopenException)
        }
      }
    }
  }

  /**
   * Reset clear data state to idle
   */
  fun resetClearDataState() {
    _clearDataState.value = ClearDataState.Idle
  }

  /**
   * Populate database with test data
   */
  fun populateTestData() {
    viewModelScope.launch {
      try {
        Logger.info("Starting test data population...")
        val repository = ListItemRepository(database.noteListDao())
        // clearExisting is false, so test rows are added to whatever data already exists.
        TestDataGenerator.populateTestData(repository, clearExisting = false)
        Logger.info("Test data population completed successfully")
      } catch (e: Exception) {
        // Failures are only logged; no state flow reports this operation.
        Logger.error("Failed to populate test data", e)
      }
    }
  }
}
