/*
 * Holds the fixed composable pieces of the settings screen as lambdas in one object, each created
 * once at initialization and shared. Button texts take a RowScope receiver so they fit row-based
 * slots, while titles, icons, warning text and the banner are plain composables. The previews
 * render SettingsScreen with no home navigation callback and dark theme, and SettingsItem with a
 * no-op click. The Surface wrapper reads settingsScreenPreview only when invoked, so it does not
 * depend on declaration order.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galvavia.listsandnotes.R

internal object ComposableSingletonsSettingsScreen {
  internal val cancelText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

  /**
   * aboutCloseText and changeLogCloseText render the same Close text but are separate instances,
   * so changing one label leaves the other alone.
   */
  internal val aboutCloseText: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

  internal val changeLogCloseText: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

  internal val backupItemPreview: @Composable () -> Unit = {
      SettingsItem(
          icon=Icons.Filled.CloudUpload,
          title="Backup Data",
          subtitle="Export all notes and lists",
          onClick={}
      )
    }

  internal val settingsScreenPreview: @Composable () -> Unit = {
        SettingsScreen(
            onNavigateToHome=null,
            isDarkTheme=true
        )
    }

  internal val settingsScreenPreviewOnSurface: @Composable () -> Unit = {
        Surface {
            settingsScreenPreview() }
    }

  /**
   * Full-width box fixed at 96dp high that centres the banner image taken from the app's drawable
   * resources.
   */
  internal val banner: @Composable () -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.listsandnotessmallbanner),
                    contentDescription = "App Banner",
                    contentScale = ContentScale.FillBounds, // stretches to fill the 96dp box
                )
            }

      }

  /**
   * Label text only; the 1-20 range it shows is not checked by this lambda.
   */
  internal val lineCountLabel: @Composable () -> Unit = {
        Text("Number of lines(1-20)")
    }

  internal val clearAllText: @Composable RowScope.() -> Unit = {
        Text("Clear All")
    }

  internal val changeLogTitle: @Composable () -> Unit = {
        Text(
          text = "Change Log",
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.headlineSmall
        )
    }

  /**
   * Warning body for the clear-all confirmation; it promises deletion and an app restart, so keep
   * the wording in step with what the clear action does.
   */
  internal val clearAllDataWarningText: @Composable () -> Unit = {
        Text("This will permanently delete all your notes and lists, and the app will restart. This action cannot be undone.")
    }

  /**
   * These icons pass a null contentDescription, so screen readers skip them and rely on the
   * neighbouring title text.
   */
  internal val warningIcon: @Composable () -> Unit = {
        Icon(
            imageVector=Icons.Filled.Warning,
            contentDescription=null
        )
    }

  internal val clearAllDataTitle: @Composable () -> Unit = {
        Text("Clear All Data?")
    }

  /**
   * changeLogIcon and aboutIcon share the theme primary tint, so both follow a theme change, while
   * warningIcon keeps the default content-colour tint.
   */
  internal val changeLogIcon: @Composable () -> Unit = {
        Icon(
            imageVector=Icons.Filled.Description,
            contentDescription=null,
            tint=MaterialTheme.colorScheme.primary
        )
    }

  internal val aboutTitle: @Composable () -> Unit = {
        Text(
            fontWeight = FontWeight.Bold,
            text = "About Lists and Notes",
            style = MaterialTheme.typography.headlineSmall
        )
    }

  internal val aboutIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
