/*
 * Cleanup result for a Compose DisposableEffect: when disposed, it logs and then shows the status
 * bars again on the given window.
 */
package com.galvavia.listsandnotes.ui.screens

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.galvavia.listsandnotes.utils.Logger

class SettingsScreenDisposable(private val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        Logger.debug("SettingsScreen DisposableEffect")
        // With a null window, only the log runs and the status bars are left as they are.
        window?.let {
            WindowInsetsControllerCompat(it, it.decorView).show(
                WindowInsetsCompat.Type.statusBars()
            )
        }
    }
}
