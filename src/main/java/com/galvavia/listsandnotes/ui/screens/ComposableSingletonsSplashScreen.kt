/*
 * Keeps one shared composable lambda that draws SplashScreen with no arguments.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSplashScreen {
  internal val splashScreen: @Composable () -> Unit = {
        SplashScreen()
    }
}
