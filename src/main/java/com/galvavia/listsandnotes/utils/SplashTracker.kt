package com.galvavia.listsandnotes.utils

/**
 * Tracks when the splash screen should be shown.
 * Splash is shown only if at least 10 minutes have passed since last show.
 */
object SplashTracker {
    
    /**
     * This is kept in memory only, so it returns to 0 when the process restarts and the next check
     * then shows the splash.
     */
    private var lastShownTime: Long = 0L
    private const val SPLASH_COOLDOWN_MS = 10L * 60L * 1000L // 10 minutes in milliseconds
    
    /**
     * Check if splash should be shown based on time elapsed since last show.
     * 
     * @return true if splash should be shown, false otherwise
     */
    fun shouldShowSplash(): Boolean {
        val currentTime = System.currentTimeMillis()
        val shouldShow = currentTime - lastShownTime >= SPLASH_COOLDOWN_MS
        
        if (shouldShow) {
            // The time is updated only when the splash is shown, so checks during the cooldown do
            // not extend it.
            lastShownTime = currentTime
        }
        
        return shouldShow
    }
    
    /**
     * Reset the last shown time (useful for testing or force showing splash).
     */
    fun reset() {
        lastShownTime = 0L
    }
}
