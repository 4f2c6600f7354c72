package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSplashScreen {
  /**
   * Shows SplashScreen with no arguments, reusing one lambda instance.
   */
  internal val `lambda_743074754`: @Composable() () -> Unit = {
        SplashScreen()
    }
}
