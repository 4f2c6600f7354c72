/*
 * Hosts the app's single activity, which reads the saved dark mode preference, decides whether a
 * splash may show, and sets Compose content under the chosen theme. MainScreen shows the splash
 * first. After a fixed delay it swaps in MainScreenContent and may overlay a rating dialog,
 * depending on stored preferences. MainScreenContent owns the NavController, draws the bottom bar
 * from BottomNavItem entries and maps routes to the list, detail and settings screens. Theme state
 * lives in darkModeState on the activity, while the splash and rating flags live in remembered
 * Compose state.
 */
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galvavia.listsandnotes.ui.navigation.Screen
import com.galvavia.listsandnotes.ui.screens.AllItemsScreen
import com.galvavia.listsandnotes.ui.screens.ItemDetailScreen
import com.galvavia.listsandnotes.ui.screens.SettingsScreen
import com.galvavia.listsandnotes.ui.screens.SplashScreen

/**
 * Owns the preferences instance and the observable theme override; all visible UI is built in
 * Compose from onCreate.
 */
class MainActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before any read; because it is lateinit, reading it earlier throws.
     */
    private lateinit var preferencesManager: PreferencesManager
    /**
     * Null means follow the system theme; true or false forces dark or light. It is backed by
     * Compose state, so assigning it recomposes the themed content set in onCreate.
     */
    internal var darkModeState by mutableStateOf<Boolean?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Uses the application context, so the shared instance holds no reference to this
        // activity.
        preferencesManager = PreferencesManager.getInstance(applicationContext)

        // Initialize dark mode state
        darkModeState = preferencesManager.darkModeEnabled

        // Test logs
        Logger.info("MainActivity created - App started successfully")
        Logger.debug("Testing debug log from MainActivity.onCreate")
        Logger.verbose("This is a verbose message")
        Logger.warn("This is a warning message")
        // Prints "follow system" when no explicit preference is stored, otherwise true or false.
        Logger.info("Dark mode preference: ${darkModeState ?: "follow system"}")

        // Determine if we should show splash screen
        val showSplash = savedInstanceState == null && SplashTracker.shouldShowSplash()

        // Enable edge-to-edge
        enableEdgeToEdge()

        // showSplash is false after a configuration change or process restore, because
        // savedInstanceState is then non-null, so a rotation never replays the splash. On a fresh
        // start SplashTracker can still turn it off.
        setContent {
            // Read inside composition, so a change of system theme recomposes; it only affects the
            // result while darkModeState is null.
            val systemInDarkTheme = isSystemInDarkTheme()

            // Use explicitly saved preference or fall back to system theme
            val darkTheme = darkModeState ?: systemInDarkTheme

            // Apply the selected theme
            ListsAndNotesTheme(darkTheme = darkTheme) {
                // Runs on each recomposition of the themed content, so this line repeats whenever
                // the dark mode choice or the system theme changes.
                Logger.debug("Main Screen Starting: Dark mode: $darkTheme (System: $systemInDarkTheme)")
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
                    name = "Groceries And Travel",
                    content = "[ ] Milk\n[ ] Eggs\n[ ] Bread\n[x] Coffee\n[ ] Toothbrush\n[ ] Camera\n[x] Tickets",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                ),
                DListItem(
                    id = 0,
                    name = "Groceries And Travel",
                    content = "[ ] Milk\n[ ] Eggs\n[ ] Bread\n[x] Coffee\n[ ] Toothbrush\n[ ] Camera\n[x] Tickets",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    type = "list",
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    name = "Groceries And Travel",
                    content = "[ ] Milk\n[ ] Eggs\n[ ] Bread\n[x] Coffee\n[ ] Toothbrush\n[ ] Camera\n[x] Tickets",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    type = "list",
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    name = "Meeting notes",
                    content = "Sync with team about roadmap and milestones. Capture action items and owners.",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    type = "list",
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    name = "Meeting notes",
                    content = "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners." +
                            "Sync with team about roadmap and milestones. Capture action items and owners.",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    type = "list",
                    color = selectGreen.toArgb()
                ),
                DListItem(
                    id = 0,
                    name = "Meeting notes",
                    content = "Sync with team about roadmap and milestones. Capture action items and owners.",
                    createdAt = System.currentTimeMillis() - 200_000,
                    updatedAt = System.currentTimeMillis() - 200_000,
                    false,
                    type = "list",
                    color = selectGreen.toArgb()
                ),

            )
        }
    }
}

/**
 * Builds the scaffold with the bottom tabs and the NavHost. The NavController is remembered here,
 * so navigation state lasts only as long as this composable stays in composition.
 */
@Composable
fun MainScreenContent(showSplash: Boolean = false) {
    val navController = rememberNavController()
    // Observed as state, so the bottom bar recomposes and reselects a tab whenever the back stack
    // changes.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination

    // The order of this list sets the left-to-right order of the tabs.
    val items = listOf(
        BottomNavItem.AllItems,
        BottomNavItem.Settings
    )

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            NavigationBar {
                // A tab is selected when the current destination or any parent graph in its
                // hierarchy has the tab's route. Before any destination exists the null chain
                // compares unequal to true, so no tab is selected.
                items.forEach { item ->
                    val selected = currentDestination?.hierarchy?.any { it.route == item.route } == true
                    NavigationBarItem(
                        icon = {
                            Icon(
                                imageVector = item.icon,
                                contentDescription = item.label
                            )
                        },
                        label = { Text(item.label) },
                        selected = selected,
                        onClick = {
                            navController.navigate(item.route) {
                                // Pops everything above the start destination and saves the popped
                                // entries' state, so switching tabs never stacks up screens.
                                // Example: from AllItems then a detail screen, tapping Settings
                                // leaves AllItems and Settings on the stack, with the detail
                                // entry's state saved.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Tapping the tab that is already showing does not push a second
                                // copy of it.
                                launchSingleTop = true
                                // Brings back state that an earlier popUpTo with saveState stored
                                // for this route.
                                restoreState = true
                            }
                        }
                    )
                }
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = if (showSplash) "splash" else Screen.AllItems.route,
            modifier = Modifier.padding(innerPadding)
        ) {
            composable(Screen.AllItems.route) {
                AllItemsScreen(navController = navController)
            }

            // Callers must build paths as item_detail/{id}/{type}, for example
            // item_detail/42/list; the id segment must parse as a Long.
            composable(
                route = "item_detail/{itemId}/{itemType}",
                arguments = listOf(
                    navArgument("itemId") {
                        type = androidx.navigation.NavType.LongType
                    },
                    navArgument("itemType") {
                        type = androidx.navigation.NavType.StringType
                    }
                )
            ) { backStackEntry ->
                val itemId = backStackEntry.arguments?.getLong("itemId") ?: 0L
                // Missing arguments fall back to id 0 and type "note" instead of failing.
                val itemType = backStackEntry.arguments?.getString("itemType") ?: "note"
                
                // Going back pops this entry and returns to the previous back stack entry.
                ListItemDetailScreen(
                    itemId = itemId,
                    itemType = itemType,
                    onNavigateBack = { 
                        navController.popBackStack()
                    }
                )
            }
            
            composable(Screen.Settings.route) {
                SettingsScreen()
            }
        }
    }
}

/**
 * Forwards the id, the type and the back callback unchanged to ItemDetailScreen, with the callback
 * wrapped as onNavigateUp.
 */
@Composable
fun ListItemDetailScreen(
    itemId: Long,
    itemType: String,
    onNavigateBack: () -> Boolean
) {
    ItemDetailScreen(
        itemId = itemId,
        itemType = itemType,
        onNavigateUp = { onNavigateBack() }
    )
}

/**
 * Switches between the splash and the main content and owns the rating prompt. Both flags are
 * remembered, so they survive recomposition but reset if MainScreen leaves composition.
 */
@Composable
fun MainScreen(showSplash: Boolean = false) {
    // In the tooling preview no preferences are read, so the rating dialog can never appear there.
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    val preferencesManager = if (!isPreview) PreferencesManager.getInstance(context) else null
    // Seeded from the argument only on first composition; remember ignores later changes to
    // showSplash.
    var showSplashScreen by remember { mutableStateOf(showSplash) }
    var showRatingDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once each time MainScreen enters composition. The 1000 ms delay
    // applies even when no splash was requested, so the rating check always comes one second after
    // start.
    LaunchedEffect(Unit) {
        val buildType = BuildConfig.BUILD_TYPE
        Logger.debug("MainScreen LaunchedEffect: Build type is $buildType")
        // Show splash for one second before the main screen
        kotlinx.coroutines.delay(1000)
        // Clearing the flag swaps in MainScreenContent at the next recomposition.
        showSplashScreen = false
        // Show rating dialog after splash screen closes
        if (!isPreview && preferencesManager != null) {
            val hasRated = preferencesManager.hasRatedApp
            val dontShow = preferencesManager.dontShowRatingDialog
            // Example: with hasRated false and dontShow false the dialog shows; if either is true
            // it is skipped for this launch.
            if (!hasRated && !dontShow) {
                Logger.info("Showing rating dialog after splash screen")
                showRatingDialog = true
            } else {
                Logger.debug("Skipping rating dialog - hasRated: $hasRated, dontShow: $dontShow")
            }
        }
    }

    if (showSplashScreen) {
        Logger.info("Showing splash screen for 3.5 seconds")
        SplashScreen()
    } else {
        Logger.info("Showing main screen content")
        // Passes false because the splash is handled by this composable, not as a navigation
        // destination.
        MainScreenContent(showSplash = false)
        // Rating dialog shown as an overlay on top of the main content
        if (showRatingDialog && preferencesManager != null) {
            // Drawn after MainScreenContent, so it sits on top. Dismissing only clears the
            // remembered flag, so the dialog can return on a later launch. Rating stores
            // hasRatedApp, which blocks it on future launches.
            com.galvavia.listsandnotes.ui.components.RatingDialog(
                onDismiss = {
                    showRatingDialog = false
                    Logger.info("Rating dialog dismissed")
                },
                onRate = { rating ->
                    preferencesManager.hasRatedApp = true
                    showRatingDialog = false
                    Logger.info("User rated app with $rating stars, marking as rated")
                },
                onDontShowAgain = { checked ->
                    if (checked) {
                        // Only a checked box writes the preference. Unchecking never clears it,
                        // and this callback leaves the dialog's visibility unchanged.
                        preferencesManager.dontShowRatingDialog = true
                        Logger.info("User selected 'Don't show again' for rating dialog")
                    }
                }
            )
        }
    }
}

/**
 * Renders only the navigation scaffold; no splash or rating logic runs.
 */
@Preview(showBackground = true)
@Composable
private fun MainScreenContentPreview() {
    MainScreenContent()
}
