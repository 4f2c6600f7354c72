/*
 * Exercises the Settings tab end to end through MainActivity. Preference changes are asserted
 * right after each click. Dark mode is checked by sampling a rendered pixel. Backup and restore
 * are driven by answering the document picker through Robolectric shadows with file Uris. A
 * restart is checked by advancing the compose main clock, reading the exit status that NoExitRule
 * records, and draining the activities that were started. Rules run outermost first: FreshAppRule,
 * then NoExitRule, then the compose rule.
 */
package com.galvavia.listsandnotes

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Utils
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Settings screen through MainActivity. NoExitRule is on for every test, since backup,
 * restore and clear end in RestartCollector's exitProcess(0).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val noExit = NoExitRule()
    @get:Rule(order = 2) val compose = createEmptyComposeRule()

    /**
     * The live database file: backup output is compared byte for byte with it, and the restore
     * test copies it as its backup.
     */
    private val dbFile: File get() = app.getDatabasePath("lists_and_notes_database")

    private fun ActivityScenario<MainActivity>.activity(): MainActivity {
        // onActivity runs its block before returning, so the lateinit is already set when it is
        // returned.
        lateinit var activity: MainActivity
        onActivity { activity = it }
        return activity
    }

    /** Launches the app and opens the Settings tab; returns the scenario and its activity. */
    private fun openSettings(): Pair<ActivityScenario<MainActivity>, MainActivity> {
        val scenario = launchApp()
        compose.onNodeWithText("Settings").performClick()
        return scenario to scenario.activity()
    }

    /**
     * Polls up to 10 s for any node showing exactly this text.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Scrolling first lets items below the visible part of the list be clicked.
     */
    private fun clickItem(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun clickTag(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    /**
     * Answers the document picker that [item] opened with a Uri of [file]; checks the picker's action.
     */
    private fun pickDocument(activity: MainActivity, item: String, action: String, file: File) {
        clickItem(item)
        // Takes the recorded picker launch, checks its action and feeds RESULT_OK with a file Uri
        // back to the activity; waitForIdle lets the result handling run.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForIdle()
    }

    /**
     * Substring matching lets messages with added detail, such as "Restore failed: " followed by
     * an error, match.
     */
    private fun waitForState(tag: String, text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasTestTag(tag) and hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Lets the 1.5 s restart delay pass; RestartCollector must relaunch the app and exit with 0. */
    private fun assertRestarted(activity: MainActivity) {
        // Advancing the clock by 2000 ms passes the 1.5 s delay. An exception is accepted only if
        // a SecurityException appears in its cause chain; any other is rethrown.
        val thrown = runCatching {
            compose.mainClock.advanceTimeBy(2_000)
            compose.waitForIdle()
        }.exceptionOrNull()
        if (thrown != null && generateSequence(thrown) { it.cause }.none { it is SecurityException }) throw thrown
        assertEquals(0, noExit.lastStatus)
        // generateSequence stops at the first null, so this drains every recorded start.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue("launch intent started: $started", started.any { it.component == launch.component })
        assertTrue(activity.isFinishing)
    }

    /**
     * Samples a pixel 3 px from the right edge at mid height; luminance below 0.5 counts as dark,
     * so black (0) is dark and white (1) is light.
     */
    private fun isDark(): Boolean {
        compose.waitForIdle()
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
        return Color(bitmap.getPixel(bitmap.width - 3, bitmap.height / 2)).luminance() < 0.5f
    }

    @Test
    @Config(qualifiers = "night")
    fun darkModeChoiceIsStoredAndAppliedAtOnce() {
        val (_, activity) = openSettings()
        assertTrue("no choice follows the night system", isDark())
        // Each choice is checked three ways: in preferences, in the activity's state and in the
        // rendered pixel.
        fun choose(tag: String, stored: Boolean?, dark: Boolean) {
            clickTag(tag)
            assertEquals(stored, preferences.darkModeEnabled)
            assertEquals(stored, activity.darkModeState)
            assertEquals(tag, dark, isDark())
        }
        choose("dark_mode_dark", stored = true, dark = true)
        choose("dark_mode_light", stored = false, dark = false)
        choose("dark_mode_system", stored = null, dark = true)
    }

    @Test
    fun linesSearchBarAndAutoSaveAreStored() {
        openSettings()
        val lines = compose.onNodeWithTag("max_lines_field")
        lines.performTextReplacement("5")
        assertEquals(5, preferences.maxListItemLines)
        // 0 and 21 fall outside 1..20; each shows the error and leaves the stored 5 unchanged.
        for (outside in listOf("0", "21")) {
            lines.performTextReplacement(outside)
            compose.onNodeWithText("Enter a number from 1 to 20").assertExists()
            assertEquals(5, preferences.maxListItemLines)
        }

        clickTag("auto_save_switch")
        assertFalse(preferences.autoSaveEnabled)
        // Both the property and the flow's current value are checked, so the change is visible to
        // collectors too.
        assertFalse(preferences.getAutoSaveEnabledFlow().value)
        clickTag("auto_save_switch")
        assertTrue(preferences.autoSaveEnabled)
        assertTrue(preferences.getAutoSaveEnabledFlow().value)

        clickTag("show_search_bar_switch")
        assertFalse(preferences.showSearchBar)
        // With the search bar off, All Items must not show search_field.
        compose.onNodeWithText("All Items").performClick()
        compose.onNodeWithTag("search_field").assertDoesNotExist()
    }

    @Test
    fun backupCopiesTheDatabaseFileAndRestarts() {
        insert(DListItem(name = "Keep me", content = "backed up"))
        val (_, activity) = openSettings()
        val target = File(app.filesDir, "backup.db")
        pickDocument(activity, "Backup Data", Intent.ACTION_CREATE_DOCUMENT, target)
        waitForState("backup_state_text", "Backup saved")
        assertArrayEquals(dbFile.readBytes(), target.readBytes())
        assertRestarted(activity)
    }

    /**
     * The restart is not let through here: once exitProcess has thrown inside the composition, the
     * test's shared recomposer stops, so the activity is closed before the 1.5 s delay ends instead.
     */
    @Test
    fun restoreReplacesTheDataWithAValidBackupAndRefusesOtherFiles() {
        // The backup holds Alpha and Beta; after Alpha is deleted and Gamma added, the live data
        // is Beta and Gamma. A working restore must bring back Alpha and Beta and drop Gamma.
        val ids = insert(DListItem(name = "Alpha"), DListItem(name = "Beta"))
        restartProcessState()
        val backup = File(app.filesDir, "backup.db").also { dbFile.copyTo(it) }
        runBlocking { dao.deleteListItemFromId(ids[0]) }
        insert(DListItem(name = "Gamma"))

        val (scenario, activity) = openSettings()
        pickDocument(activity, "Restore Data", Intent.ACTION_OPEN_DOCUMENT, backup)
        waitForState("restore_state_text", "Restore complete")
        scenario.close()
        restartProcessState()
        val restarted = launchApp().activity()
        waitForText("Alpha")
        compose.onNodeWithText("Beta").assertExists()
        compose.onNodeWithText("Gamma").assertDoesNotExist()

        // The junk file is 210 bytes of plain text ("not a database " is 15 chars, times 14).
        // Restoring it must fail and leave Alpha and Beta in place.
        val junk = File(app.filesDir, "notes.txt").apply { writeText("not a database ".repeat(14)) }
        compose.onNodeWithText("Settings").performClick()
        pickDocument(restarted, "Restore Data", Intent.ACTION_OPEN_DOCUMENT, junk)
        waitForState("restore_state_text", "Restore failed: ")
        restartProcessState()
        // Sorting makes the check independent of the order in which rows are stored.
        assertEquals(listOf("Alpha", "Beta"), storedItems().map { it.name }.sorted())
    }

    @Test
    fun clearAllDataAsksFirstThenEmptiesTheDatabaseAndRestarts() {
        insert(DListItem(name = "One"), DListItem(name = "Two"))
        val (_, activity) = openSettings()
        clickItem("Clear All Data")
        compose.onNodeWithText("Clear All Data?").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Clear All Data?").assertDoesNotExist()
        // Cancel closes the dialog with both rows still stored.
        assertEquals(2, storedItems().size)

        clickItem("Clear All Data")
        // The confirm button is labelled Clear All.
        compose.onNodeWithText("Clear All").performClick()
        waitForState("clear_state_text", "All data cleared")
        assertRestarted(activity)
        restartProcessState()
        assertEquals(emptyList<DListItem>(), storedItems())
    }

    @Test
    fun generateTestDataAddsTheSixteenSamples() {
        insert(DListItem(name = "Mine"))
        openSettings()
        clickItem("Generate Test Data")
        // One seeded item plus sixteen samples gives 17; the count is checked again after idle, so
        // it must stay at 17.
        compose.waitUntil(10_000) { storedItems().size == 17 }
        compose.waitForIdle()
        assertEquals(17, storedItems().size)
    }

    @Test
    fun aboutAndChangeLogDialogsShowTheirTextsAndClose() {
        openSettings()
        clickItem("About Lists and Notes")
        // The dialog must show both the aboutinfo string and VERSION_FULL, and Close must remove
        // it.
        compose.onNodeWithText(app.getString(R.string.aboutinfo)).assertExists()
        compose.onNodeWithText(Utils.VERSION_FULL).assertExists()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText(app.getString(R.string.aboutinfo)).assertDoesNotExist()

        clickItem("Change Log")
        compose.onNodeWithText(app.getString(R.string.changelog)).assertExists()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText(app.getString(R.string.changelog)).assertDoesNotExist()
    }
}
