package com.galvavia.listsandnotes.data.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.galvavia.listsandnotes.ui.screens.PreferencesManagerPreviewable
import com.galvavia.listsandnotes.utils.Logger
import com.galvavia.listsandnotes.utils.Utils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages user preferences using SharedPreferences.
 *
 * This is a simple wrapper around SharedPreferences, providing
 * centralized access to user preferences.
 */
class PreferencesManager(context: Context) : PreferencesManagerPreviewable {

    companion object {
        /**
         * Renaming the file or any key string orphans values already saved under the old name.
         */
        private const val PREFS_NAME = "lists_and_notes_prefs"
        private const val KEY_DARK_MODE = "dark_mode_enabled"
        private const val MAX_LIST_ITEMS_PREVIEW = "max_list_items_preview"
        private const val KEY_SHOW_SEARCH_BAR = "show_search_bar"
        private const val KEY_AUTO_SAVE_ENABLED = "auto_save_enabled"
        private const val KEY_HAS_RATED = "has_rated_app"
        private const val KEY_DONT_SHOW_RATING = "dont_show_rating_dialog"

        /**
         * Volatile so a reference written inside the lock is visible to threads reading it outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: PreferencesManager? = null

        fun getInstance(context: Context): PreferencesManager {
            return INSTANCE ?: synchronized(this) {
                // The application context is stored so this long-lived instance does not keep an
                // Activity alive.
                INSTANCE ?: PreferencesManager(context.applicationContext).also {
                    INSTANCE = it
                    Logger.info("PreferencesManager initialized")
                }
            }
        }
    }

    /**
     * The edit {} helper applies changes: reads see them at once, while the disk write happens
     * later.
     */
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // Same default as autoSaveEnabled so the flow agrees with the stored value
    private val autoSaveFlow by lazy {
        MutableStateFlow(sharedPreferences.getBoolean(KEY_AUTO_SAVE_ENABLED, true))
    }

    /**
     * Gets the preferred dark mode setting.
     * @return true if dark mode is enabled, false if light mode is enabled, null if follows system
     */
    override var darkModeEnabled: Boolean?
        get() {
            // If the setting doesn't exist, return null to follow system
            if (!sharedPreferences.contains(KEY_DARK_MODE)) {
                return null
            }
            // The false default is never used, because the key's presence was checked above.
            return sharedPreferences.getBoolean(KEY_DARK_MODE, false)
        }
        set(value) {
            // If null is passed, clear the preference to follow system
            if (value == null) {
                // Remove the key to indicate "follow system" preference
                sharedPreferences.edit { remove(KEY_DARK_MODE) }
                Logger.info("preferencesManager.darkModeEnabled is clear. Dark mode preference cleared (follow system)")
            } else {
                // Set the preference to the specified value (true for dark, false for light)
                sharedPreferences.edit { putBoolean(KEY_DARK_MODE, value) }
                Logger.info("preferencesManager.darkModeEnabled preference set to: $value Dark mode will be forced even if system setting is different")
            }
        }

    /**
     * Gets or sets the preferred number of lines to display for list items.
     */
    override var maxListItemLines: Int
        get() = sharedPreferences.getInt(MAX_LIST_ITEMS_PREVIEW, Utils.MAX_ROWS_IN_CARD_ITEM)

        set(value) {
            // Any Int is stored as given; no range is enforced here.
            sharedPreferences.edit { putInt(MAX_LIST_ITEMS_PREVIEW, value) }
            Logger.info("preferencesManager.maxListItemLines preference set to: $value")
        }

    /** Gets or sets the preference for showing the search bar in the main screen */
    override var showSearchBar: Boolean
        get() = sharedPreferences.getBoolean(KEY_SHOW_SEARCH_BAR, true) // Default to true
        set(value) {
            sharedPreferences.edit { putBoolean(KEY_SHOW_SEARCH_BAR, value) }
            Logger.info("Show search bar preference set to: $value")
        }

    /**
     * This getter and autoSaveFlow share the default true, so an unset key reads the same both
     * ways.
     */
    override var autoSaveEnabled: Boolean
        get() = sharedPreferences.getBoolean(KEY_AUTO_SAVE_ENABLED, true)
        set(value) {
            sharedPreferences.edit { putBoolean(KEY_AUTO_SAVE_ENABLED, value) }
            // Updated after the write so collectors of getAutoSaveEnabledFlow see changes made
            // through this setter.
            autoSaveFlow.value = value
            Logger.info("Auto-save preference set to: $value")
        }

    // Flow to observe the auto-save preference
    override fun getAutoSaveEnabledFlow(): StateFlow<Boolean> = autoSaveFlow

    /** Gets or sets whether the user has rated the app */
    var hasRatedApp: Boolean
        get() = sharedPreferences.getBoolean(KEY_HAS_RATED, false)
        set(value) {
            sharedPreferences.edit { putBoolean(KEY_HAS_RATED, value) }
            Logger.info("Has rated app preference set to: $value")
        }

    /** Gets or sets whether the user doesn't want to see the rating dialog again */
    var dontShowRatingDialog: Boolean
        get() = sharedPreferences.getBoolean(KEY_DONT_SHOW_RATING, false)
        set(value) {
            sharedPreferences.edit { putBoolean(KEY_DONT_SHOW_RATING, value) }
            Logger.info("Don't show rating dialog preference set to: $value")
        }
    
}
