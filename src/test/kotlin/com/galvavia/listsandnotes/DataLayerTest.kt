/*
 * Tests the data layer against the real Room database under Robolectric: repository ordering and
 * search, the view model's encrypt and decrypt round trip, migration of a version 14 file, and
 * Logger's levels and throttle. FreshAppRule drops the database and preferences singletons around
 * each test, so every test opens a new database. Asynchronous view model writes are awaited with
 * waitFor, which keeps the main looper running.
 */
package com.galvavia.listsandnotes

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.galvavia.listsandnotes.data.database.AppDatabase
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.repository.ListItemRepository
import com.galvavia.listsandnotes.ui.viewmodel.AllItemsViewModel
import com.galvavia.listsandnotes.utils.Logger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @get:Rule val fresh = FreshAppRule()

    /**
     * A getter builds a new repository on each use, always over the current dao of the live
     * database.
     */
    private val repository get() = ListItemRepository(dao)

    @Test
    fun allItemsArePinnedFirstThenByOrderIndexWithoutArchived() {
        // Expected order: the pinned row first despite orderIndex 5, then orderIndex 1 and 2. The
        // archived row is left out even though its orderIndex is 0.
        insert(
            DListItem(name = "second", orderIndex = 2),
            DListItem(name = "pinned", orderIndex = 5, isPinned = true),
            DListItem(name = "first", orderIndex = 1),
            DListItem(name = "archived", orderIndex = 0, isArchived = true)
        )
        val names = runBlocking { repository.getAllDListItems().first() }.map { it.name }
        assertEquals(listOf("pinned", "first", "second"), names)
    }

    @Test
    fun searchMatchesNameOrContentAndLeavesArchivedOut() {
        insert(
            DListItem(name = "Groceries", content = "[ ] milk"),
            DListItem(name = "Milk run", content = "shop"),
            DListItem(name = "Work", content = "report"),
            DListItem(name = "old milk", isArchived = true)
        )
        // "milk" matches Groceries by content and "Milk run" by name regardless of case; the
        // archived "old milk" is excluded. A set is used because order is not asserted.
        val found = runBlocking { repository.searchDListItems("milk").first() }.map { it.name }.toSet()
        assertEquals(setOf("Groceries", "Milk run"), found)
        assertTrue(runBlocking { repository.searchDListItems("nothing like it").first() }.isEmpty())
    }

    @Test
    fun encryptionKeepsOnlyCiphertextAndNeedsTheRightPassword() {
        val id = insert(DListItem(name = "Secret", content = "the text"))[0]
        val vm = AllItemsViewModel(app)

        // waitFor { true } still idles the looper and sleeps once, so any launched work gets a
        // chance to run before the check.
        vm.encryptItem(storedItem(id)!!, "", "hint")
        waitFor { true }
        assertFalse("an empty password encrypts nothing", storedItem(id)!!.isEncrypted)

        vm.encryptItem(storedItem(id)!!, "pw", "my hint")
        waitFor { storedItem(id)!!.isEncrypted }
        val encrypted = storedItem(id)!!
        assertEquals("", encrypted.content)
        assertEquals("my hint", encrypted.encryptionHint)
        assertFalse(encrypted.encryptedContent!!.contains("the text"))

        // decryptItem suspends and returns whether the password worked; a failure must leave the
        // stored row encrypted.
        assertFalse(runBlocking { vm.decryptItem(encrypted, "wrong") })
        assertTrue(storedItem(id)!!.isEncrypted)
        assertTrue(runBlocking { vm.decryptItem(encrypted, "pw") })
        val decrypted = storedItem(id)!!
        assertEquals("the text", decrypted.content)
        assertFalse(decrypted.isEncrypted)
        // A successful decrypt restores the content and clears the ciphertext, the encrypted flag
        // and the hint.
        assertNull(decrypted.encryptedContent)
        assertNull(decrypted.encryptionHint)
    }

    @Test
    fun version14DatabaseIsMigratedAndKeepsItsRows() {
        // The file is created at the name getDatabase opens, before any Room access, so Room finds
        // an existing version 14 file.
        val file = app.getDatabasePath("lists_and_notes_database").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE listItems (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, " +
                    "content TEXT NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, " +
                    "isArchived INTEGER NOT NULL, isPinned INTEGER NOT NULL, selected INTEGER NOT NULL, " +
                    "color INTEGER NOT NULL, type TEXT NOT NULL, orderIndex INTEGER NOT NULL)"
            )
            // The values follow the eleven old columns in order: id 7, name, content, createdAt 1,
            // updatedAt 2, not archived, not pinned, selected 1, color 5, type list, orderIndex 0.
            db.execSQL("INSERT INTO listItems VALUES (7, 'Old list', '[ ] a', 1, 2, 0, 0, 1, 5, 'list', 0)")
            // Setting user_version to 14 makes Room treat the file as schema 14 and migrate it on
            // open.
            db.version = 14
        }
        val rows = runBlocking { AppDatabase.getDatabase(app).noteListDao().getAllListItems().first() }
        assertEquals(1, rows.size)
        // The positional arguments mirror the old columns; any newer fields must equal their
        // defaults for the rows to match.
        assertEquals(DListItem(7, "Old list", "[ ] a", 1, 2, false, false, 1, 5, "list", 0), rows[0])
    }

    @Test
    fun eachLogLevelLogsAtItsOwnLevelWithOrWithoutDelay() {
        // Each entry pairs a lambda that logs at one level, with or without a delay, with the Log
        // priority that level is expected to use.
        val levels = listOf<Pair<(String, Long?) -> Unit, Int>>(
            { m: String, d: Long? -> if (d == null) Logger.verbose(m) else Logger.verbose(m, delay = d) } to Log.VERBOSE,
            { m: String, d: Long? -> if (d == null) Logger.debug(m) else Logger.debug(m, delay = d) } to Log.DEBUG,
            { m: String, d: Long? -> if (d == null) Logger.info(m) else Logger.info(m, delay = d) } to Log.INFO,
            { m: String, d: Long? -> if (d == null) Logger.warn(m) else Logger.warn(m, delay = d) } to Log.WARN,
            { m: String, d: Long? -> if (d == null) Logger.error(m) else Logger.error(m, delay = d) } to Log.ERROR
        )
        levels.forEachIndexed { i, (log, level) ->
            log("plain $i", null)
            // Resetting the throttle lets the delayed call through; otherwise an earlier delayed
            // log could suppress it.
            resetThrottle()
            log("delayed $i", 1L)
            assertEquals("plain $i", level, ShadowLog.getLogs().last { it.msg == "plain $i" }.type)
            assertEquals("delayed $i", level, ShadowLog.getLogs().last { it.msg == "delayed $i" }.type)
        }
    }

    @Test
    fun aDelayThrottlesEveryLevel() {
        // After the reset, the first delayed log goes out. Delayed logs at any level within the
        // next 60,000 ms are then dropped, while a log without a delay is never throttled.
        resetThrottle()
        Logger.debug("kept", delay = 60_000)
        Logger.debug("dropped", delay = 60_000)
        Logger.error("dropped too", delay = 60_000)
        Logger.info("not throttled")
        val messages = ShadowLog.getLogs().map { it.msg }
        assertTrue("kept" in messages && "not throttled" in messages)
        assertFalse("dropped" in messages || "dropped too" in messages)
    }

    /**
     * Sets the private lastLogTime on the Logger object to 0 by reflection.
     */
    private fun resetThrottle() =
        Logger::class.java.getDeclaredField("lastLogTime").apply { isAccessible = true }.setLong(Logger, 0L)

    /**
     * Polls for up to 5 seconds, idling the main looper and sleeping 20 ms on each pass; the final
     * assert fails the test if the condition never held.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        do {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        } while (!condition() && System.currentTimeMillis() < end)
        assertTrue(condition())
    }
}
