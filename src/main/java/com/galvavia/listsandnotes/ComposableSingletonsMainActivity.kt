package com.galvavia.listsandnotes

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.galvavia.listsandnotes.ui.screens.SettingsScreen
import com.galvavia.listsandnotes.ui.theme.ListsAndNotesTheme

/**
 * Shared composable lambdas for the settings destination of the navigation graph.
 */
internal object ComposableSingletonsMainActivity {
    // Settings screen content with default arguments.
    internal val settingsScreen: @Composable (() -> Unit) = {
        SettingsScreen()
    }

    // Navigation destination content: the settings screen wrapped in the app theme.
    internal val settingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ListsAndNotesTheme { SettingsScreen() }
    }
}
