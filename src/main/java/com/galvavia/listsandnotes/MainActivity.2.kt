package com.galvavia.listsandnotes

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.galvavia.listsandnotes.data.preferences.PreferencesManager
import com.galvavia.listsandnotes.ui.navigation.Screen
import com.galvavia.listsandnotes.ui.screens.AllItemsScreen
import com.galvavia.listsandnotes.ui.screens.ItemDetailScreen
import com.galvavia.listsandnotes.ui.screens.SettingsScreen
import com.galvavia.listsandnotes.ui.screens.SplashScreen
import com.galvavia.listsandnotes.utils.Logger

@Composable
fun MainScreenContent(showSplash: Boolean = false) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination

    val items = listOf(
        BottomNavItem.AllItems,
        BottomNavItem.Settings
    )

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            NavigationBar {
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
                                // Popping to the start destination and saving state keeps the back
                                // stack from growing as tabs are switched, and restoreState brings
                                // each tab back as it was left.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Reselecting the current tab does not push a second copy of it.
                                launchSingleTop = true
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

            composable(
                route = "item_detail/{itemId}/{itemType}",
                arguments = listOf(
                    navArgument("itemId") {
                        // The id segment must parse as a Long, so a non-numeric segment does not
                        // match this route.
                        type = androidx.navigation.NavType.LongType
                    },
                    navArgument("itemType") {
                        type = androidx.navigation.NavType.StringType
                    }
                )
            ) { backStackEntry ->
                val itemId = backStackEntry.arguments?.getLong("itemId") ?: 0L
                // If an argument is missing, the id falls back to 0 and the type falls back to
                // "note".
                val itemType = backStackEntry.arguments?.getString("itemType") ?: "note"
                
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
 * This adapts popBackStack's Boolean-returning callback to ItemDetailScreen, and the result is
 * dropped.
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
        onNavigateBack = { onNavigateBack() }
    )
}

@Composable
fun MainScreen(showSplash: Boolean = false) {
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    // Previews get no PreferencesManager, and a null manager keeps the rating dialog from ever
    // showing.
    val preferencesManager = if (!isPreview) PreferencesManager.getInstance(context) else null
    var showSplashScreen by remember { mutableStateOf(showSplash) }
    var showRatingDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, this runs once when MainScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val buildType = BuildConfig.BUILD_TYPE
        Logger.debug("MainScreen LaunchedEffect: Build type is $buildType")
        // Show splash for one second before the main screen
        kotlinx.coroutines.delay(1000)
        // The splash is cleared before the rating check, so the dialog only appears over the main
        // content.
        showSplashScreen = false
        // Show rating dialog after splash screen closes
        if (!isPreview && preferencesManager != null) {
            val hasRated = preferencesManager.hasRatedApp
            val dontShow = preferencesManager.dontShowRatingDialog
            // The dialog is offered only when the user has neither rated nor opted out.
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
        // Passing false starts the NavHost at AllItems, because the splash is handled by this
        // screen rather than by a route.
        MainScreenContent(showSplash = false)
        // Rating dialog shown as an overlay on top of the main content
        if (showRatingDialog && preferencesManager != null) {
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
                        // Only a checked box is stored, and unchecking it never clears the flag.
                        preferencesManager.dontShowRatingDialog = true
                        Logger.info("User selected 'Don't show again' for rating dialog")
                    }
                }
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun MainScreenContentPreview() {
    MainScreenContent()
}
