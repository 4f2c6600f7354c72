/*
 * Drives the item detail screen of the running app under Robolectric. Each test seeds items with
 * insert, launches the app, opens one item by its list row tag and edits it through tagged fields.
 * It then polls the stored copy with waitForStored, because the save lands asynchronously and an
 * assertion made right after the click could read the old row. Rule order puts FreshAppRule
 * outside the empty compose rule.
 */
package com.galvavia.listsandnotes

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.ui.theme.listColors
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItemDetailScreenTest {
    /**
     * Order 0 makes this the outer rule, so it is set up before the compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0) val fresh = FreshAppRule()
    /**
     * The empty rule launches no activity itself; each test seeds data first and then calls
     * launchApp.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Waits up to 10 s for the row tagged item_<id>, clicks it, and then waits for title_field so
     * callers can edit at once.
     */
    private fun open(id: Int) {
        compose.waitUntil(10_000) { compose.onAllNodesWithTagExist("item_$id") }
        compose.onNodeWithTag("item_$id").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithTagExist("title_field") }
    }

    /**
     * A missing item gives null, and null == true is false, so the poll keeps waiting instead of
     * throwing.
     */
    private fun waitForStored(id: Int, check: (DListItem) -> Boolean) =
        compose.waitUntil(10_000) { storedItem(id)?.let(check) == true }

    @Test
    fun editedNoteIsSavedAndBackReturnsToAllItems() {
        // The second item must keep its content, which shows that saving writes only the edited
        // item.
        val (id, _) = insert(
            DListItem(name = "Note", content = "old text", color = listColors[0].toArgb()),
            DListItem(name = "Other", content = "untouched", orderIndex = 1)
        )
        launchApp()
        open(id)
        compose.onNodeWithTag("title_field").performTextReplacement("Renamed")
        compose.onNodeWithTag("content_field").performTextReplacement("new text")
        // color_2 is index 2, so both selected and color must come out as 2 and listColors[2].
        compose.onNodeWithTag("color_2").performScrollTo().performClick()
        compose.onNodeWithTag("save_button").performScrollTo().performClick()
        // Only the name is polled; the other fields are asserted on the single read that follows.
        waitForStored(id) { it.name == "Renamed" }
        val saved = storedItem(id)!!
        assertEquals("new text", saved.content)
        assertEquals(2, saved.selected)
        assertEquals(listColors[2].toArgb(), saved.color)

        compose.onNodeWithTag("back_button").performClick()
        // search_field marks the all-items screen.
        compose.waitUntil(10_000) { compose.onAllNodesWithTagExist("search_field") }
        assertEquals("untouched", storedItems().first { it.name == "Other" }.content)
    }

    @Test
    fun checklistRowsAreCheckedRemovedAddedAndStoredAsLines() {
        val (id, _) = insert(
            DListItem(name = "Shopping", content = "[ ] milk\n[x] bread\n[ ] eggs", type = "list"),
            DListItem(name = "Note", orderIndex = 1)
        )
        launchApp()
        open(id)
        // Trace: toggling row 0 gives [x] milk and toggling row 1 gives [ ] bread; removing row 2
        // drops eggs; tea is added unchecked. The result is "[x] milk\n[ ] bread\n[ ] tea".
        compose.onNodeWithTag("list_item_checkbox_0").performScrollTo().performClick()
        compose.onNodeWithTag("list_item_checkbox_1").performScrollTo().performClick()
        compose.onNodeWithTag("list_item_remove_2").performScrollTo().performClick()
        compose.onNodeWithTag("add_item_field").performScrollTo().performTextInput("tea")
        compose.onNodeWithTag("add_item_button").performScrollTo().performClick()
        compose.onNodeWithTag("save_button").performScrollTo().performClick()
        // Waits until the content differs from the seeded text.
        waitForStored(id) { it.content != "[ ] milk\n[x] bread\n[ ] eggs" }
        assertEquals("[x] milk\n[ ] bread\n[ ] tea", storedItem(id)!!.content)
    }

    @Test
    fun leavingSavesOnlyWhileAutoSaveIsOn() {
        val (kept, saved) = insert(DListItem(name = "Kept"), DListItem(name = "Saved", orderIndex = 1))

        preferences.autoSaveEnabled = false
        // use closes the first scenario before the second launch.
        launchApp().use { scenario ->
            open(kept)
            compose.onNodeWithTag("title_field").performTextReplacement("Not written")
            // This uses the system back dispatcher, not back_button; with auto-save off the edited
            // title must be dropped.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(10_000) { compose.onAllNodesWithTagExist("search_field") }
        }

        preferences.autoSaveEnabled = true
        launchApp()
        open(saved)
        compose.onNodeWithTag("title_field").performTextReplacement("Written on back")
        compose.onNodeWithTag("back_button").performClick()
        waitForStored(saved) { it.name == "Written on back" }
        // Kept still has its seeded name, so the first run's back press wrote nothing.
        assertEquals("Kept", storedItem(kept)!!.name)
    }
}
