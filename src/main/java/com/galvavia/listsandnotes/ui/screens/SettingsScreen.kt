/*
 * Builds the settings screen: appearance choices (theme mode, list line count, search bar,
 * auto-save), data operations (backup, restore, clear all, test data) and the about and change-log
 * dialogs. Each preference change is written straight to a PreferencesManagerPreviewable and
 * mirrored in local state for display. That object is PreferencesManager in the app and
 * PreferencesManagerPreviewMock in previews. Data operations go through SettingsViewModel:
 * document pickers supply a Uri, the view model's backup, restore and clear states appear as
 * status lines, and its restart events are collected. In previews there is no view model, so every
 * state stays Idle and each data action does nothing.
 */
package com.galvavia.listsandnotes.ui.screens

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Science
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvavia.listsandnotes.MainActivity
import com.galvavia.listsandnotes.R
import com.galvavia.listsandnotes.data.preferences.PreferencesManager
import com.galvavia.listsandnotes.ui.theme.ListsAndNotesTheme
import com.galvavia.listsandnotes.ui.viewmodel.BackupState
import com.galvavia.listsandnotes.ui.viewmodel.ClearDataState
import com.galvavia.listsandnotes.ui.viewmodel.RestoreState
import com.galvavia.listsandnotes.ui.viewmodel.SettingsViewModel
import com.galvavia.listsandnotes.utils.Logger
import com.galvavia.listsandnotes.utils.Utils

/**
 * One clickable settings row: icon, title and a smaller subtitle.
 */
@Composable
fun SettingsItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    // The whole row is the click target, and the padding comes after clickable, so the padded area
    // also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the title text beside it already names the
        // row.
        Icon(imageVector = icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(16.dp))
        Column {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Settings screen. In previews it uses PreferencesManagerPreviewMock and no ViewModel, and
 * isDarkTheme picks the preview theme; in the app the activity's theme is used as is.
 */
@Composable
fun SettingsScreen(
    onNavigateToHome: (() -> Unit)? = null,
    isDarkTheme: Boolean = isSystemInDarkTheme()
) {
    val isPreview = LocalInspectionMode.current
    // Both branches run the same SettingsContent; the flag only decides where preferences and the
    // view model come from.
    if (isPreview) {
        ListsAndNotesTheme(darkTheme = isDarkTheme) { SettingsContent(onNavigateToHome, true) }
    } else {
        SettingsContent(onNavigateToHome, false)
    }
}

@Composable
private fun SettingsContent(onNavigateToHome: (() -> Unit)?, isPreview: Boolean) {
    val context = LocalContext.current
    // Remembered without a key, so one preferences object serves the whole time this content is
    // composed.
    val prefs: PreferencesManagerPreviewable = remember {
        if (isPreview) PreferencesManagerPreviewMock() else PreferencesManager.getInstance(context)
    }
    // Resolved from the nearest ViewModelStoreOwner, so the operation states outlive
    // recomposition.
    val vm: SettingsViewModel? = if (isPreview) null else viewModel<SettingsViewModel>()

    // Operation states; previews stay Idle
    val backupState = vm?.backupState?.collectAsState()?.value ?: BackupState.Idle
    val restoreState = vm?.restoreState?.collectAsState()?.value ?: RestoreState.Idle
    val clearDataState = vm?.clearDataState?.collectAsState()?.value ?: ClearDataState.Idle

    // Each of these is read from prefs once. After that, the local state drives the display, and
    // every change writes to both the state and prefs.
    var darkMode by remember { mutableStateOf(prefs.darkModeEnabled) }
    // The line count is kept as text, so invalid input can stay visible in the field.
    var linesText by remember { mutableStateOf(prefs.maxListItemLines.toString()) }
    var showSearchBar by remember { mutableStateOf(prefs.showSearchBar) }
    var autoSave by remember { mutableStateOf(prefs.autoSaveEnabled) }
    var showClearDialog by remember { mutableStateOf(false) }
    var showAboutDialog by remember { mutableStateOf(false) }
    var showChangeLogDialog by remember { mutableStateOf(false) }

    // Hide the status bars while this screen is shown; SettingsScreenDisposable shows them again
    val window = (context as? Activity)?.window
    // Keyed on Unit, so the bars are hidden once, on entry. When the context is not an Activity,
    // window is null and nothing is hidden.
    DisposableEffect(Unit) {
        window?.let {
            WindowInsetsControllerCompat(it, it.decorView).hide(WindowInsetsCompat.Type.statusBars())
        }
        SettingsScreenDisposable(window)
    }

    // Backup, restore and clear emit a restart when they finish
    LaunchedEffect(vm) {
        // Keyed on vm; collection lasts until the effect is cancelled when the screen leaves
        // composition.
        vm?.restartEvent?.collect(RestartCollector(context))
    }

    // The picker lets the user choose where a binary file is written. Cancelling gives a null uri,
    // and no backup starts.
    val backupLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/octet-stream")
    ) { uri: Uri? ->
        Logger.info("Backup destination picked: $uri")
        if (uri != null) vm?.backupDatabase(uri)
    }
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        Logger.info("Restore source picked: $uri")
        if (uri != null) vm?.restoreDatabase(uri)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // The back arrow appears only when the caller supplies a navigation lambda.
        if (onNavigateToHome != null) {
            IconButton(onClick = onNavigateToHome) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        }
        ComposableSingletonsSettingsScreen.banner()

        // Appearance
        SectionHeader("Appearance")
        Column(Modifier.selectableGroup()) {
            // The three choices cover a nullable Boolean: null follows the system, false is light
            // and true is dark. The tags become dark_mode_system, dark_mode_light and
            // dark_mode_dark.
            listOf(null to "Follow system", false to "Light", true to "Dark").forEach { (value, label) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = darkMode == value,
                            role = Role.RadioButton,
                            onClick = {
                                darkMode = value
                                prefs.darkModeEnabled = value
                                // MainActivity reads this state in setContent, so the theme changes at once
                                (context as? MainActivity)?.darkModeState = value
                                Logger.info("Dark mode set to: ${value ?: "follow system"}")
                            }
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .testTag("dark_mode_" + (value?.let { if (it) "dark" else "light" } ?: "system")),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null, so only the row's selectable handles taps, giving one touch
                    // target per choice.
                    RadioButton(selected = darkMode == value, onClick = null)
                    Spacer(Modifier.width(16.dp))
                    Text(label)
                }
            }
        }

        val lines = linesText.toIntOrNull()
        // Example: "25" parses but is out of range, and "" or "abc" give null. All three mark the
        // field as an error while prefs keeps the last valid number.
        val linesValid = lines != null && lines in 1..20
        OutlinedTextField(
            value = linesText,
            onValueChange = { text ->
                linesText = text
                // Only 1..20 is stored; other input stays in the field, marked as an error
                text.toIntOrNull()?.takeIf { it in 1..20 }?.let {
                    // Written on every valid keystroke, with no separate confirm step.
                    prefs.maxListItemLines = it
                }
            },
            label = ComposableSingletonsSettingsScreen.lineCountLabel,
            singleLine = true,
            isError = !linesValid,
            supportingText = if (linesValid) null else {
                { Text("Enter a number from 1 to 20") }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .testTag("max_lines_field")
        )

        // Each switch updates its local state and its preference in the same callback, so the
        // display and the stored value do not diverge.
        SwitchRow("Show search bar", showSearchBar, "show_search_bar_switch") {
            showSearchBar = it
            prefs.showSearchBar = it
        }
        SwitchRow("Auto-save", autoSave, "auto_save_switch") {
            autoSave = it
            prefs.autoSaveEnabled = it
        }

        // Data
        HorizontalDivider(Modifier.padding(top = 8.dp))
        SectionHeader("Data")
        // The launch argument is the file name suggested to the picker; the user can change it.
        SettingsItem(
            icon = Icons.Filled.CloudUpload,
            title = "Backup Data",
            subtitle = "Export all notes and lists",
            onClick = { backupLauncher.launch("lists_and_notes_backup.db") }
        )
        SettingsItem(
            icon = Icons.Filled.CloudDownload,
            title = "Restore Data",
            subtitle = "Import notes and lists from a backup",
            onClick = { restoreLauncher.launch(arrayOf("*/*")) }
        )
        // Clearing is not started here; the flag opens a confirmation dialog, and only its confirm
        // button calls clearAllData.
        SettingsItem(
            icon = Icons.Filled.DeleteForever,
            title = "Clear All Data",
            subtitle = "Delete all notes and lists",
            onClick = { showClearDialog = true }
        )

        // Operation results stay visible until OK is pressed
        when (backupState) {
            // Every non-Idle state, InProgress included, shows an OK button whose action is only
            // to call the matching reset on the view model.
            BackupState.Idle -> Unit
            BackupState.InProgress -> StatusLine("Backing up...", "backup") { vm?.resetBackupState() }
            is BackupState.Success -> StatusLine("Backup saved", "backup") { vm?.resetBackupState() }
            is BackupState.Error ->
                StatusLine("Backup failed: ${backupState.message}", "backup") { vm?.resetBackupState() }
        }
        // Restore works like backup, with its own state and its own tag prefix, so the two status
        // lines can be told apart in tests.
        when (restoreState) {
            RestoreState.Idle -> Unit
            RestoreState.InProgress -> StatusLine("Restoring...", "restore") { vm?.resetRestoreState() }
            RestoreState.Success -> StatusLine("Restore complete", "restore") { vm?.resetRestoreState() }
            is RestoreState.Error ->
                StatusLine("Restore failed: ${restoreState.message}", "restore") { vm?.resetRestoreState() }
        }
        // Clear follows the same pattern, tagged "clear".
        when (clearDataState) {
            ClearDataState.Idle -> Unit
            ClearDataState.InProgress -> StatusLine("Clearing...", "clear") { vm?.resetClearDataState() }
            ClearDataState.Success -> StatusLine("All data cleared", "clear") { vm?.resetClearDataState() }
            is ClearDataState.Error ->
                StatusLine("Clear failed: ${clearDataState.message}", "clear") { vm?.resetClearDataState() }
        }

        // Calls populateTestData directly, with no confirmation step; in previews vm is null and
        // nothing happens.
        SettingsItem(
            icon = Icons.Filled.Science,
            title = "Generate Test Data",
            subtitle = "Add sample notes and lists",
            onClick = {
                Logger.info("Generate test data clicked")
                vm?.populateTestData()
            }
        )

        // About
        HorizontalDivider(Modifier.padding(top = 8.dp))
        SectionHeader("About")
        // Both about and change-log items only set a flag; their dialogs are composed after the
        // scrolling Column.
        SettingsItem(
            icon = Icons.Filled.Info,
            title = "About Lists and Notes",
            subtitle = "Version and information",
            onClick = { showAboutDialog = true }
        )
        SettingsItem(
            icon = Icons.Filled.Description,
            title = "Change Log",
            subtitle = "What's new",
            onClick = { showChangeLogDialog = true }
        )
        Spacer(Modifier.height(16.dp))
    }

    // The dialogs sit outside the Column, so they do not depend on its scroll position.
    if (showClearDialog) {
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            icon = ComposableSingletonsSettingsScreen.warningIcon,
            title = ComposableSingletonsSettingsScreen.clearAllDataTitle,
            text = ComposableSingletonsSettingsScreen.clearAllDataWarningText,
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearDialog = false
                        Logger.info("Clear all data confirmed")
                        vm?.clearAllData()
                    },
                    content = ComposableSingletonsSettingsScreen.clearAllText
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showClearDialog = false },
                    content = ComposableSingletonsSettingsScreen.cancelText
                )
            }
        )
    }

    if (showAboutDialog) {
        AlertDialog(
            onDismissRequest = { showAboutDialog = false },
            icon = ComposableSingletonsSettingsScreen.aboutIcon,
            title = ComposableSingletonsSettingsScreen.aboutTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Text from a string resource followed by the version constant, separated by
                    // the 8dp spacing.
                    Text(stringResource(R.string.aboutinfo))
                    Text(Utils.VERSION_FULL)
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { showAboutDialog = false },
                    content = ComposableSingletonsSettingsScreen.aboutCloseText
                )
            }
        )
    }

    if (showChangeLogDialog) {
        AlertDialog(
            onDismissRequest = { showChangeLogDialog = false },
            icon = ComposableSingletonsSettingsScreen.changeLogIcon,
            title = ComposableSingletonsSettingsScreen.changeLogTitle,
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // The change log gets its own scroll state, so long text scrolls inside the
                    // dialog.
                    Text(stringResource(R.string.changelog))
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { showChangeLogDialog = false },
                    content = ComposableSingletonsSettingsScreen.changeLogCloseText
                )
            }
        )
    }
}

@Composable
private fun SectionHeader(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
    )
}

/**
 * A labelled Switch; the whole row toggles, and the tag sits on the row.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    // The tag follows toggleable and padding in the modifier chain, so tests find the whole padded
    // row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onChange)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag(tag),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f))
        // onCheckedChange is null, so the Switch only displays the value and each tap is handled
        // once, by the row.
        Switch(checked = checked, onCheckedChange = null)
    }
}

/**
 * A state message with an OK button that resets the state.
 */
@Composable
private fun StatusLine(text: String, tag: String, onDismiss: () -> Unit) {
    // The row has only horizontal padding, so consecutive status lines stack tightly.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tags use the tag argument as a prefix, e.g. "backup_state_text" and
        // "backup_state_ok".
        Text(text, modifier = Modifier.weight(1f).testTag("${tag}_state_text"))
        TextButton(onClick = onDismiss, modifier = Modifier.testTag("${tag}_state_ok")) { Text("OK") }
    }
}

/**
 * Renders the full screen on a Surface, using the shared lambda that passes isDarkTheme as true.
 */
@Preview(showBackground = true)
@Composable
private fun SettingsScreenPreview() {
    // This runs in inspection mode, so SettingsScreen wraps its content in the preview theme.
    ComposableSingletonsSettingsScreen.settingsScreenPreviewOnSurface()
}

/**
 * Renders one standalone row, the backup item, whose click does nothing.
 */
@Preview(showBackground = true)
@Composable
private fun SettingsItemPreview() {
    ComposableSingletonsSettingsScreen.backupItemPreview()
}
