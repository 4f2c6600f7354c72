/*
 * Provides one shared Room database for the app, with listItems rows reached through the DAO
 * accessor. getDatabase builds it lazily under a lock. The 14 to 15 migration adds the encryption
 * columns to older databases on disk before Room checks the schema.
 */
package com.galvavia.listsandnotes.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galvavia.listsandnotes.BuildConfig
import com.galvavia.listsandnotes.data.dao.ListItemDao
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Logger

@Database(entities = [DListItem::class], version = BuildConfig.DATABASE_VERSION, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noteListDao(): ListItemDao

    companion object {
        /**
         * Volatile so a thread reading outside the lock sees an instance that another thread has
         * published.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // Migration from version 14 to 15 (add encryption fields)
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                Logger.info("Migrating database from version 14 to 15 - Adding encryption fields")

                // Existing rows need a value for the non-null flag, so it gets DEFAULT 0, while
                // the other three columns stay nullable.
                db.execSQL("ALTER TABLE listItems ADD COLUMN isEncrypted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE listItems ADD COLUMN encryptedContent TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE listItems ADD COLUMN encryptionHint TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE listItems ADD COLUMN encryptionTimestamp INTEGER DEFAULT NULL")

                Logger.info("Database migration 14 -> 15 completed successfully")
            }
        }

        fun getDatabase(context: Context): AppDatabase {
            // The second check inside the lock covers two threads that both saw null first, and
            // its return exits getDatabase itself.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let {
                    Logger.debug("Returning existing database instance")
                    return it
                }

                Logger.info("Creating new database instance")
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "lists_and_notes_database"
                )
                    .addMigrations(MIGRATION_14_15) // <- agrega migraciones necesarias
                    .fallbackToDestructiveMigration(dropAllTables = false)
                    .build()

                INSTANCE = instance
                Logger.info("Database instance created successfully")
                instance
            }
        }
    }
}
