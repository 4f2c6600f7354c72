/*
 * Defines the fixed set of bottom navigation tabs, each pairing a route taken from Screen with an
 * icon and a visible label.
 */
package com.galvavia.listsandnotes

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Note
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

import com.galvavia.listsandnotes.ui.navigation.Screen

/**
 * Bottom Navigation Item
 */
sealed class BottomNavItem(val route: String, val icon: ImageVector, val label: String) {
    /**
     * Each route must match a NavHost destination, or the tab can never show as selected.
     */
    object AllItems : BottomNavItem(Screen.AllItems.route, Icons.Default.Note, "All Items")
    object Settings : BottomNavItem(Screen.Settings.route, Icons.Default.Settings, "Settings")
}
