package com.galvavia.listsandnotes.ui.navigation

/**
 * A sealed class representing all possible screens in the app.
 *
 * Each screen has an associated route string for [NavController].
 * If a screen requires additional arguments, they should be defined within their own object.
 */
sealed class Screen(val route: String) {
    /**
     * Main screen: Displays all items.
     */
    object AllItems : Screen("all_items")

    /**
     * Screen for viewing the details of a specific item.
     * Requires two parameters: [itemId] and [itemType].
     * Uses a dynamic `route` in the format "itemId/itemType".
     */
    object ItemDetail : Screen("{itemId}/{itemType}") {
        /**
         * Creates a dynamic `route` for `ItemDetail`, replacing {itemId} and {itemType}.
         */
        fun createRoute(itemId: Long, itemType: String) = "$itemId/$itemType"
    }

    /**
     * Settings screen: Manages application settings.
     */
    object Settings : Screen("settings")
}
