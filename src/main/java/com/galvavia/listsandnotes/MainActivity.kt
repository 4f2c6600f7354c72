package com.galvavia.listsandnotes

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.preferences.PreferencesManager
import com.galvavia.listsandnotes.ui.theme.ListsAndNotesTheme
import com.galvavia.listsandnotes.ui.theme.selectGreen
import com.galvavia.listsandnotes.utils.Logger
import com.galvavia.listsandnotes.utils.SplashTracker

/**
 * Hosts the Compose UI; the theme follows the saved dark mode preference, otherwise the system
 * setting.
 */
class MainActivity : ComponentActivity() {

    private lateinit var preferencesManager: PreferencesManager
    /**
     * Compose state, so the setContent block recomposes when it changes; null means no saved
     * choice and the system theme is followed.
     */
    private var darkModeState by mutableStateOf<Boolean?>(null)

    /**
     * The preference is loaded before setContent so the first frame already uses the saved theme
     * instead of flashing the system one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Application context keeps the shared instance from holding onto this activity after it
        // is destroyed.
        preferencesManager = PreferencesManager.getInstance(applicationContext)

        // Initialize dark mode state
        darkModeState = preferencesManager.darkModeEnabled

        // Test logs
        Logger.info("MainActivity created - App started successfully")
        Logger.debug("Testing debug log from MainActivity.onCreate")
        Logger.verbose("This is a verbose message")
        Logger.warn("This is a warning message")
        // Prints the literal text follow system when no preference has been saved.
        Logger.info("Dark mode preference: ${darkModeState ?: "follow system"}")

        // Determine if we should show splash screen
        val showSplash = savedInstanceState == null && SplashTracker.shouldShowSplash()

        // Enable edge-to-edge
        enableEdgeToEdge()

        setContent {
            // Read inside composition so the value tracks the current configuration rather than a
            // value captured once.
            val systemInDarkTheme = isSystemInDarkTheme()

            // Use explicitly saved preference or fall back to system theme
            val darkTheme = darkModeState ?: systemInDarkTheme

            // Apply the selected theme
            ListsAndNotesTheme(darkTheme = darkTheme) {
                // Runs on every recomposition of the theme content, so this can log more than once
                // per launch.
                Logger.debug("Main Screen Starting: Dark mode: $darkTheme (System: $systemInDarkTheme)")
                // showSplash is false whenever savedInstanceState exists, so a rotation or other
                // recreation never replays the splash; a fresh launch still defers to
                // SplashTracker.
                MainScreen(showSplash = showSplash)
            }
        }
    }

    fun addListItems() {
        // The sample list is only built inside a lambda that is never invoked
        val sampleItems: () -> Unit = {
            mutableListOf(
                DListItem(
                    id = 0,
                    title = "Groceries And Travel",
                    content = "[ ] Milk\n[ ] Eggs\n[ ] Bread\n[x] Coffee\n[ ] Toothbrush\n[ ] Camera\n[x] Tickets",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                ),
                DListItem(
                    id = 0,
                    title = "Groceries And Travel",
                    content = "[ ] Milk\n[ ] Eggs\n[ ] Bread\n[x] Coffee\n[ ] Toothbrush\n[ ] Camera\n[x] Tickets",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    isList = true,
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    title = "Groceries And Travel",
                    content = "[ ] Milk\n[ ] Eggs\n[ ] Bread\n[x] Coffee\n[ ] Toothbrush\n[ ] Camera\n[x] Tickets",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    isList = true,
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    title = "Meeting notes",
                    content = "Sync with team about roadmap and milestones. Capture action items and owners.",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    isList = true,
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    title = "Meeting notes",
                    content = "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners.",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    isList = true,
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    title = "Meeting notes",
                    content = "Sync with team about roadmap and milestones. Capture action items and owners.",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    isList = true,
                    color = selectGreen.toArgb()
                ),

            )
        }
    }
}
