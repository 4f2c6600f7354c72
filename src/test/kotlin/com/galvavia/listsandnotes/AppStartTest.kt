/*
 * Robolectric tests of app start-up: tab switching, theme selection, the splash-to-list handover
 * and the rating dialog's persistence. NATIVE graphics mode makes captureToImage render real
 * pixels, which the theme test samples. launchApp's splash and rated flags decide whether a test
 * sees the splash or the rating dialog. Preferences are set before a launch, and the saved flags
 * are checked after the dialog closes.
 */
package com.galvavia.listsandnotes

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun startsOnAllItemsAndSwitchesTabs() {
        launchApp()
        compose.waitForIdle()
        // Prints the unmerged semantics tree to the test output; it asserts nothing.
        println(compose.onRoot(useUnmergedTree = true).printToString())
        compose.onNodeWithText("Search lists and notes...").assertExists()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Backup Data").assertExists()
        compose.onNodeWithText("Search lists and notes...").assertDoesNotExist()
        compose.onNodeWithText("All Items").performClick()
        compose.onNodeWithText("Search lists and notes...").assertExists()
    }

    @Test
    @Config(qualifiers = "night")
    fun savedDarkModeChoiceOrTheSystemsPicksTheTheme() {
        // Each call drops the singletons so the preference is read fresh. A luminance below 0.5 at
        // the centre pixel counts as dark.
        fun isDark(choice: Boolean?): Boolean {
            restartProcessState()
            preferences.darkModeEnabled = choice
            val scenario = launchApp()
            compose.waitForIdle()
            val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
            val pixel = Color(bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
            scenario.close()
            return pixel.luminance() < 0.5f
        }
        assertTrue("no choice follows the night system", isDark(null))
        assertFalse("light choice wins over the system", isDark(false))
        assertTrue(isDark(true))
    }

    @Test
    fun splashGivesWayToAllItemsThenTheRatingDialog() {
        // With autoAdvance off, the clock moves only when the test advances it, so the splash can
        // be seen before it gives way.
        compose.mainClock.autoAdvance = false
        launchApp(splash = true, rated = false)
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Lists and Notes").assertExists()
        compose.onNodeWithText("Search lists and notes...").assertDoesNotExist()
        // Advancing 1,100 ms must be enough for the splash to give way to the list and for the
        // rating dialog to appear.
        compose.mainClock.advanceTimeBy(1_100)
        compose.onNodeWithText("Search lists and notes...").assertExists()
        compose.onNodeWithText("Enjoying Lists and Notes?").assertExists()
    }

    private fun ratingDialogShows(): Boolean {
        // Moves the clock on by 1,100 ms, then reports whether the dialog exists instead of
        // throwing.
        compose.mainClock.advanceTimeBy(1_100)
        return runCatching { compose.onNodeWithText("Enjoying Lists and Notes?").assertExists() }.isSuccess
    }

    /** Launches unrated, acts on the dialog, then relaunches and tells whether it shows again. */
    private fun showsAgainAfter(action: () -> Unit): Boolean {
        val scenario = launchApp(rated = false)
        assertTrue(ratingDialogShows())
        action()
        compose.waitForIdle()
        compose.onNodeWithText("Enjoying Lists and Notes?").assertDoesNotExist()
        scenario.close()
        // use closes the second scenario once the check has run.
        return launchApp(rated = false).use { ratingDialogShows() }
    }

    @Test
    fun reviewWithStarsMarksTheAppRated() {
        assertFalse(showsAgainAfter {
            // Tapping Review before choosing stars must leave the dialog open; only after picking
            // 4 stars does Review close it and set hasRatedApp.
            compose.onNodeWithText("Review").performClick()
            compose.onNodeWithText("Enjoying Lists and Notes?").assertExists()
            compose.onNodeWithContentDescription("4 stars").performClick()
            compose.onNodeWithText("Review").performClick()
        })
        assertTrue(preferences.hasRatedApp)
    }

    @Test
    fun dontShowAgainStopsTheDialogForGood() {
        assertFalse(showsAgainAfter {
            // "Don't show again" sets a saved flag, and Later then closes the dialog; that flag
            // must keep it away on the next launch.
            compose.onNodeWithText("Don't show again").performClick()
            compose.onNodeWithText("Later").performClick()
        })
        assertTrue(preferences.dontShowRatingDialog)
    }

    @Test
    fun laterOnlyCloses() {
        // Later alone saves nothing, so the dialog must come back on the next launch.
        assertTrue(showsAgainAfter { compose.onNodeWithText("Later").performClick() })
    }
}
