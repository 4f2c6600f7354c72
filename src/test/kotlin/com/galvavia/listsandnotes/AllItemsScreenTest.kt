/*
 * Robolectric UI tests that drive MainActivity's All Items screen end to end. Each test seeds the
 * real database through insert, launches the activity, then reads rows by their "item_<id>" test
 * tags, sorted by on-screen position, so both content and ordering can be checked. Actions go
 * through the row menus, the add button and the search field. Results are then checked on screen
 * and in storage through storedItem and storedItems, waiting first for the asynchronous database
 * writes to land.
 */
package com.galvavia.listsandnotes

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.ui.theme.listColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AllItemsScreenTest {
    /**
     * Order 0 makes this the outer rule, so the singletons are reset before the empty compose rule
     * starts and again after it ends. The empty rule launches nothing itself, which lets each test
     * seed data before calling launchApp.
     */
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Only row nodes carry tags starting with "item_"; the rest of the id is parsed as an Int in
     * shownIds.
     */
    private val isRow = SemanticsMatcher("is an item row") {
        it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("item_") == true
    }

    /** Ids of the rows on screen, top to bottom. */
    private fun shownIds(): List<Int> = compose.onAllNodes(isRow).fetchSemanticsNodes()
        .sortedBy { it.boundsInRoot.top }
        .map { it.config[SemanticsProperties.TestTag].removePrefix("item_").toInt() }

    /**
     * Waits up to 10 seconds for the shown ids to equal the given ids exactly and in order; called
     * with no ids, it waits for an empty list.
     */
    private fun waitForRows(vararg ids: Int) = compose.waitUntil(10_000) { shownIds() == ids.toList() }

    /** Runs the main looper while waiting, as a device would, so view model work that resumes there goes on. */
    private fun waitForDb(check: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); check() }

    /**
     * Rows report "Pinned", "Encrypted" or an empty string as their state description, and the
     * tests match on that exact value.
     */
    private fun hasState(state: String) = SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, state)

    private fun openRowMenu(id: Int, action: String) {
        // Every row has its own "More" button, so the ancestor match picks the one inside this row
        // only.
        compose.onNode(hasContentDescription("More") and hasAnyAncestor(hasTestTag("item_$id"))).performClick()
        compose.onNodeWithText(action).performClick()
    }

    /**
     * orderIndex follows argument position, so notes("A", "B", "C") are shown as A, B, C while
     * none is pinned; the ids come back in the same order.
     */
    private fun notes(vararg names: String) =
        insert(*names.mapIndexed { i, name -> DListItem(name = name, orderIndex = i) }.toTypedArray())

    @Test
    fun showsRowsPinnedFirstWithPreviewCutToLineSettingAndHintForEncrypted() {
        // With a limit of two lines, the note's third line must be cut from its preview.
        preferences.maxListItemLines = 2
        // Sort trace: Secret has orderIndex 0, the note 1 and the list 2, but the list is pinned,
        // so the expected order is list, secret, note.
        val (note, list, secret) = insert(
            DListItem(name = "Plain note", content = "line one\nline two\nline three", orderIndex = 1),
            DListItem(name = "Groceries", type = "list", content = "[ ] milk\n[x] eggs\n[ ] bread", isPinned = true, orderIndex = 2),
            DListItem(name = "Secret", isEncrypted = true, encryptedContent = "CIPHERTEXT", encryptionHint = "pet name", orderIndex = 0)
        )
        launchApp()
        waitForRows(list, secret, note)
        // List lines are shown with "[ ] " turned into ☐ and "[x] " into ☑; the third line, bread,
        // is dropped by the two-line limit.
        compose.onNodeWithTag("item_$list").assertTextEquals("Groceries", "☐ milk\n☑ eggs").assert(hasState("Pinned"))
        compose.onNodeWithTag("item_$note").assertTextEquals("Plain note", "line one\nline two").assert(hasState(""))
        // An encrypted row shows its hint in place of any content, and the ciphertext must never
        // appear anywhere on screen.
        compose.onNodeWithTag("item_$secret").assertTextEquals("Secret", "Hint: pet name").assert(hasState("Encrypted"))
        compose.onNodeWithText("CIPHERTEXT", substring = true).assertDoesNotExist()
    }

    @Test
    fun searchFiltersByNameOrContentAndClearBringsAllBack() {
        val (groceries, trip) = insert(
            DListItem(name = "Groceries", type = "list", content = "[ ] milk", orderIndex = 0),
            DListItem(name = "Trip plan", content = "pack bags", orderIndex = 1)
        )
        val scenario = launchApp()
        waitForRows(groceries, trip)
        val search = compose.onNodeWithTag("search_field")
        // "milk" appears only in the Groceries content, so this checks matching by content.
        search.performTextInput("milk")
        waitForRows(groceries)
        search.performTextClearance()
        // "trip" matches the name "Trip plan" despite the difference in case.
        search.performTextInput("trip")
        waitForRows(trip)
        // The typed text is added after "trip", making a query that matches no row at all.
        search.performTextInput("zzz")
        waitForRows()
        compose.onAllNodes(isRow).assertCountEquals(0)
        // Clearing the query restores every row, brings back the placeholder text and hides the
        // Clear icon.
        compose.onNodeWithContentDescription("Clear").performClick()
        waitForRows(groceries, trip)
        compose.onNodeWithText("Search lists and notes...").assertExists()
        compose.onNodeWithContentDescription("Clear").assertDoesNotExist()

        // The search bar preference is set between launches, so the new activity must read it at
        // start and leave the field out.
        scenario.close()
        preferences.showSearchBar = false
        launchApp()
        waitForRows(groceries, trip)
        compose.onNodeWithTag("search_field").assertDoesNotExist()
    }

    @Test
    fun newNoteFormStoresTheNoteAndCancelStoresNothing() {
        launchApp()
        compose.onNodeWithTag("add_item_button").performClick()
        compose.onNodeWithText("New Note").performClick()
        compose.onNodeWithText("Title").performTextInput("Dropped")
        // The cancelled "Dropped" note must never be stored; the single() check below proves it.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Create Note").assertDoesNotExist()

        compose.onNodeWithTag("add_item_button").performClick()
        compose.onNodeWithText("New Note").performClick()
        compose.onNodeWithText("Title").performTextInput("Ideas")
        compose.onNodeWithText("Content").performTextInput("first\nsecond")
        // "Color 3" is index 3 in listColors, so it should be stored both as selected = 3 and as
        // that colour's ARGB value.
        compose.onNodeWithContentDescription("Color 3").performClick()
        compose.onNodeWithText("Create Note").performClick()
        // The insert finishes on the main looper, so waitForDb idles that looper while polling.
        waitForDb { storedItems().isNotEmpty() }

        val stored = storedItems().single()
        assertEquals("Ideas", stored.name)
        assertEquals("first\nsecond", stored.content)
        assertEquals("note", stored.type)
        assertEquals(3, stored.selected)
        assertEquals(listColors[3].toArgb(), stored.color)
        waitForRows(stored.id)
    }

    @Test
    fun newListFormStoresAddedRowsWithoutTheRemovedOne() {
        launchApp()
        compose.onNodeWithTag("add_item_button").performClick()
        compose.onNodeWithText("New List").performClick()
        compose.onNodeWithText("List Name").performTextInput("Chores")
        // The floating add button has the same "Add Item" description, so it is excluded by its
        // tag.
        val addIcon = hasContentDescription("Add Item") and !hasTestTag("add_item_button")
        listOf("a", "b", "c").forEach { row ->
            compose.onNodeWithText("Add item...").performTextInput(row)
            compose.onNode(addIcon).performClick()
        }
        // The three rows are a, b and c in the order added, so index 1 removes "b".
        compose.onAllNodesWithContentDescription("Remove Item").assertCountEquals(3)[1].performClick()
        compose.onNodeWithText("b").assertDoesNotExist()
        compose.onNodeWithText("Create List").performClick()
        waitForDb { storedItems().isNotEmpty() }

        val stored = storedItems().single()
        assertEquals("Chores", stored.name)
        // Each list row is stored as "[ ] text", in the order added, joined by newlines.
        assertEquals("[ ] a\n[ ] c", stored.content)
        assertEquals("list", stored.type)
        waitForRows(stored.id)
    }

    @Test
    fun pinMovesTheRowToTheTopAndUnpinMovesItBack() {
        val (a, b, c) = notes("A", "B", "C")
        launchApp()
        waitForRows(a, b, c)

        // Pinning c moves it above a and b even though its orderIndex is the highest.
        openRowMenu(c, "Pin item")
        waitForDb { storedItem(c)!!.isPinned }
        waitForRows(c, a, b)
        compose.onNodeWithTag("item_$c").assert(hasState("Pinned"))

        // Unpinning sends c back to its orderIndex slot, which is last.
        openRowMenu(c, "Unpin item")
        waitForDb { !storedItem(c)!!.isPinned }
        waitForRows(a, b, c)
    }

    @Test
    fun deleteRemovesTheRowAndTheStoredItem() {
        val (keep, gone) = notes("Keep", "Gone")
        launchApp()
        waitForRows(keep, gone)
        openRowMenu(gone, "Delete")
        waitForDb { storedItem(gone) == null }
        waitForRows(keep)
        assertEquals(listOf(keep), storedItems().map { it.id })
    }

    @Test
    fun encryptStoresOnlyCiphertextAndDecryptNeedsTheRightPassword() {
        val (id) = insert(DListItem(name = "Diary", content = "dear diary"))
        launchApp()
        waitForRows(id)

        openRowMenu(id, "Encrypt")
        compose.onNodeWithText("Password").performTextInput("s3cret")
        compose.onNodeWithText("Hint (optional)").performTextInput("usual one")
        compose.onNodeWithText("Encrypt").performClick()
        waitForDb { storedItem(id)!!.isEncrypted }
        val encrypted = storedItem(id)!!
        // Once encrypted, the plain content is blanked and the stored ciphertext must not contain
        // the original text.
        assertEquals("", encrypted.content)
        assertEquals("usual one", encrypted.encryptionHint)
        assertFalse(encrypted.encryptedContent!!.contains("dear diary"))
        // assertTextEquals throws until the row recomposes, so runCatching turns it into a
        // condition that can be polled.
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithTag("item_$id").assertTextEquals("Diary", "Hint: usual one") }.isSuccess
        }
        compose.onNodeWithTag("item_$id").assert(hasState("Encrypted"))

        // A wrong password must keep the dialog open with an error and leave the item encrypted.
        openRowMenu(id, "Decrypt")
        val password = compose.onNodeWithText("Password")
        password.performTextInput("wrong")
        compose.onNodeWithText("Decrypt").performClick()
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithText("Wrong password. Please try again.").assertExists() }.isSuccess
        }
        compose.onNodeWithText("Decrypt \"Diary\"").assertExists()
        assertTrue(storedItem(id)!!.isEncrypted)

        // Typed input adds to what is already in the field, so "wrong" must be cleared before
        // typing the right password.
        password.performTextClearance()
        password.performTextInput("s3cret")
        compose.onNodeWithText("Decrypt").performClick()
        waitForDb { !storedItem(id)!!.isEncrypted }
        assertEquals("dear diary", storedItem(id)!!.content)
        // Decrypting also drops the hint, and the dialog closes.
        assertNull(storedItem(id)!!.encryptionHint)
        compose.onNodeWithText("Decrypt \"Diary\"").assertDoesNotExist()
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithTag("item_$id").assertTextEquals("Diary", "dear diary") }.isSuccess
        }
    }

    @Test
    fun longPressDragReordersRowsAndTheOrderSurvivesRestart() {
        val (a, b, c) = notes("A", "B", "C")
        val scenario = launchApp()
        waitForRows(a, b, c)

        // After a long press, four moves of 20% of the row's height each carry row A 0.8 of a row
        // downward, which should place it after B.
        compose.onNodeWithTag("item_$a").performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(4) { moveBy(Offset(0f, height * 0.2f)) }
            up()
        }
        waitForRows(b, a, c)
        waitForDb { storedItems().map { it.id } == listOf(b, a, c) }
        // The drop rewrites orderIndex to 0, 1 and 2 in the new order B, A, C.
        assertEquals(listOf(0, 1, 2), listOf(b, a, c).map { storedItem(it)!!.orderIndex })

        scenario.close()
        // Dropping the singletons forces the relaunch to read the order back from the database
        // rather than from any cached state.
        restartProcessState()
        launchApp()
        waitForRows(b, a, c)
    }
}
