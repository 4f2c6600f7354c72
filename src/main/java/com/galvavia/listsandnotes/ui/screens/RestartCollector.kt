package com.galvavia.listsandnotes.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galvavia.listsandnotes.utils.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.system.exitProcess

class RestartCollector(private val context: Context) : FlowCollector<Unit> {
    /**
     * Restarts the application after a short delay whenever a restart event is received.
     */
    override suspend fun emit(value: Unit) {
        Logger.info("Restart event received, restarting application...")
        // Waits 1.5 seconds after logging before relaunching.
        delay(1_500)
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        // NEW_TASK lets the launch work when the context is not an Activity.
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)

        // Only an Activity context can be finished; exitProcess(0) ends the process in every case.
        if (context is Activity) {
            context.finish()
        }

        // Kill the current instance of the process
        exitProcess(0)
    }
}
