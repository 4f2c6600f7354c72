/*
 * Draws a full-screen surface holding the app banner above the app name, both centred in the
 * middle of the screen. It takes no parameters and holds no state, so how long it stays up is
 * decided entirely by its caller.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.galvavia.listsandnotes.R

/** The app's banner and name, shown while MainScreen's splash delay runs. */
@Composable
fun SplashScreen() {
    // The Surface fills the whole screen so the theme's background colour covers everything behind
    // the splash.
    Surface(modifier = Modifier.fillMaxSize()) {
        // The column centres its children on both axes, so the banner and name sit together in the
        // middle of the screen.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The image spans the full width but is held to 96dp of height; Compose's default Fit
            // scaling keeps the banner's aspect ratio within that box.
            Image(
                painter = painterResource(R.drawable.listsandnotessmallbanner),
                contentDescription = "App Banner",
                modifier = Modifier.fillMaxWidth().height(96.dp)
            )
            Spacer(Modifier.height(16.dp))
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        }
    }
}
