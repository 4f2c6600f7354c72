/*
 * Edits one note or list. The item is loaded through ItemDetailViewModel and copied once into
 * remembered editing state, next to a second set of last-saved values that lets doSave skip calls
 * when nothing changed. A list is edited as ListItemData rows and converted to and from its stored
 * text of "[x] " and "[ ] " lines by parseListContent and listItemsToContent. Saving runs from the
 * Save button, and back navigation passes the same state to autoSaveIfEnabled before leaving. In
 * previews there is no view model, and the state is seeded from the screen's parameters instead.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.preferences.PreferencesManager
import com.galvavia.listsandnotes.ui.theme.listColors
import com.galvavia.listsandnotes.ui.viewmodel.ItemDetailViewModel
import com.galvavia.listsandnotes.utils.Logger

/**
 * Parsing and serialising share these prefixes. If they drift apart, the checked state of each row
 * is lost on the next load.
 */
private const val CHECKED_PREFIX = "[x] "
private const val UNCHECKED_PREFIX = "[ ] "

/**
 * Splits stored list content into rows. Blank lines are dropped; "[x] " (any case) marks a checked
 * row, "[ ] " an unchecked one, and any other line becomes an unchecked row with that text.
 */
private fun parseListContent(content: String): List<ListItemData> =
    content.split("\n")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .map { line ->
            when {
                // Lines are trimmed first, so "  [X] milk" matches here through ignoreCase and
                // gives the checked row "milk". "[x]milk", with no space after the bracket, falls
                // to the else branch and keeps the brackets in its text.
                line.startsWith(CHECKED_PREFIX, ignoreCase = true) ->
                    ListItemData(line.substring(CHECKED_PREFIX.length), isChecked = true)
                // Because of the trim, a bare "[ ]" or "[x]" with nothing after it has lost its
                // trailing space. It then becomes an unchecked row whose text is the brackets
                // themselves.
                line.startsWith(UNCHECKED_PREFIX) ->
                    ListItemData(line.substring(UNCHECKED_PREFIX.length), isChecked = false)
                else -> ListItemData(line, isChecked = false)
            }
        }

/**
 * The inverse of [parseListContent]: one "[x] text" / "[ ] text" line per row. Rows with blank
 * text are skipped.
 */
private fun listItemsToContent(items: List<ListItemData>): String =
    items.filter { it.text.isNotBlank() }
        .joinToString("\n") { (if (it.isChecked) CHECKED_PREFIX else UNCHECKED_PREFIX) + it.text }

/**
 * Saves the item when the title, content, colour or selected index differ from the last saved
 * values; when nothing changed the view model is not called. For lists the content is rebuilt
 * from the rows. Encrypted items are passed through; saveItem refuses them itself.
 */
fun doSave(
    vm: ItemDetailViewModel,
    itemType: String,
    itemId: Long,
    title: MutableState<String>,
    isEncrypted: MutableState<Boolean>,
    listItems: MutableState<List<ListItemData>>,
    content: MutableState<String>,
    color: MutableState<Int?>,
    lastSavedContent: MutableState<String>,
    lastSavedTitle: MutableState<String>,
    lastSavedColor: MutableState<Int?>,
    selected: MutableIntState,
    lastSavedSelected: MutableState<Int?>
) {
    // Only the exact lowercase literal "list" selects list handling; any other itemType is saved
    // from the plain content text.
    val isList = itemType == "list"
    val contentToSave = if (isList) listItemsToContent(listItems.value) else content.value

    // Example: the title and colour are unchanged, but one checkbox has been ticked. contentToSave
    // now holds "[x] " where lastSavedContent had "[ ] ", so changed is true and the save goes
    // ahead.
    val changed = title.value != lastSavedTitle.value ||
        contentToSave != lastSavedContent.value ||
        color.value != lastSavedColor.value ||
        selected.intValue != lastSavedSelected.value
    if (!changed) {
        Logger.debug("No changes to save: id=$itemId")
        return
    }

    // A null colour is sent as 0, while lastSavedColor below keeps null. The next comparison
    // therefore sees null against null and does not resend.
    vm.saveItem(
        itemId,
        itemType,
        title.value,
        contentToSave,
        color.value ?: 0,
        selected.intValue,
        type = itemType,
        isEncrypted = isEncrypted.value
    )

    // These are updated as soon as saveItem returns, so the next doSave compares against the
    // values just sent.
    lastSavedTitle.value = title.value
    lastSavedContent.value = contentToSave
    lastSavedColor.value = color.value
    lastSavedSelected.value = selected.intValue
    // For lists, this keeps content in step with the rebuilt text, so rows dropped for blank text
    // are gone from both.
    if (isList) {
        content.value = contentToSave
    }
}

/**
 * Edits one note or list. The preview-only parameters (noteTitle, noteContent, listItems,
 * isLoading, canScroll, orientation) are read only when LocalInspectionMode is on; in the app
 * the item comes from [ItemDetailViewModel].
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ItemDetailScreen(
    itemId: Long,
    itemType: String,
    onNavigateUp: () -> Unit,
    onNavigateToSettings: (() -> Unit)? = null,
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    noteTitle: String = "",
    noteContent: String = "",
    listItems: List<ListItemData> = emptyList(),
    isLoading: Boolean = false,
    canScroll: Boolean = true,
    orientation: String = "portrait"
) {
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    val isList = itemType == "list"

    // Previews have no Application-backed view model or database.
    val vm: ItemDetailViewModel? = if (isPreview) null else viewModel()

    // Keyed on isPreview, so the preferences source is picked once per mode, and
    // PreferencesManager.getInstance is only reached in the app.
    val preferences: PreferencesManagerPreviewable = remember(isPreview) {
        if (isPreview) PreferencesManagerPreviewMock() else PreferencesManager.getInstance(context)
    }
    // collectAsState is called without an initial value, which Compose accepts only for a
    // StateFlow, so the current setting is available on the first frame.
    val autoSaveEnabled: State<Boolean> = preferences.getAutoSaveEnabledFlow().collectAsState()

    // Editing state; previews are seeded from the parameters, the app from the loaded item.
    val title = remember { mutableStateOf(if (isPreview) noteTitle else "") }
    val content = remember { mutableStateOf(if (isPreview) noteContent else "") }
    val listItemsState = remember { mutableStateOf(if (isPreview) listItems else emptyList()) }
    val color = remember { mutableStateOf<Int?>(null) }
    val selected = remember { mutableIntStateOf(0) }
    val isEncrypted = remember { mutableStateOf(false) }
    // In previews, each last-saved value starts equal to its seeded value, so an untouched preview
    // counts as unchanged.
    val lastSavedTitle = remember { mutableStateOf(title.value) }
    val lastSavedContent = remember {
        // Built with listItemsToContent for lists, so it matches the form doSave compares against.
        mutableStateOf(if (isList) listItemsToContent(listItemsState.value) else content.value)
    }
    val lastSavedColor = remember { mutableStateOf<Int?>(null) }
    // Starts at 0, like selected, so the default swatch index alone is not a change.
    val lastSavedSelected = remember { mutableStateOf<Int?>(0) }
    val newItemText = remember { mutableStateOf("") }
    // Id whose data has been copied into the state above; later emissions do not overwrite edits.
    val seededId = remember { mutableStateOf<Long?>(null) }

    // Keyed on itemId: a new id triggers a new load, but plain recomposition does not.
    LaunchedEffect(itemId) {
        if (vm != null) {
            Logger.info("ItemDetailScreen: loading id=$itemId, type=$itemType")
            vm.loadItem(itemId, itemType)
        }
    }

    // Each new itemData value restarts the seeding effect below, which is keyed on the loaded
    // item.
    val loadedItem: DListItem? = if (vm != null) vm.itemData.collectAsState().value else null

    LaunchedEffect(loadedItem) {
        val item = loadedItem ?: return@LaunchedEffect
        // This skips values whose id differs from the requested one, and ids already seeded. Later
        // emissions of the same item therefore cannot overwrite edits in progress.
        if (item.id.toLong() != itemId || seededId.value == itemId) return@LaunchedEffect
        Logger.debug("ItemDetailScreen: seeding id=$itemId, name=${item.name}")
        title.value = item.name
        content.value = item.content
        // The rows are parsed for notes too, but they are only read when itemType is "list".
        listItemsState.value = parseListContent(item.content)
        color.value = item.color
        isEncrypted.value = item.isEncrypted
        lastSavedTitle.value = item.name
        // This stores the raw stored text. If the stored text differs from what listItemsToContent
        // would produce, such as blank lines or a "[X] " prefix, the first doSave sees a change
        // and saves the normalised form.
        lastSavedContent.value = item.content
        lastSavedColor.value = item.color
        syncSelectedColorIndex(color, selected)
        // Taken after the sync, so an unedited item does not count as changed.
        lastSavedSelected.value = selected.intValue
        // Setting this also ends the loading state computed further down.
        seededId.value = itemId
    }

    // When itemId changes, the disposable made for the previous id is disposed before a new one is
    // created.
    DisposableEffect(itemId) { ItemDetailDisposable(itemId) }

    // The back button and the system back gesture share this lambda, so autoSaveIfEnabled gets the
    // same state in both cases before onNavigateUp runs.
    val navigateUp: () -> Unit = {
        if (vm != null) {
            autoSaveIfEnabled(
                autoSaveEnabled, vm, itemType, itemId, title, isEncrypted, listItemsState, content,
                color, lastSavedContent, lastSavedTitle, lastSavedColor, selected, lastSavedSelected
            )
        }
        onNavigateUp()
    }
    // BackHandler is installed only in the app; previews keep the default back handling.
    if (!isPreview) {
        BackHandler(onBack = navigateUp)
    }

    // In the app, the spinner shows until the item for this id has been seeded. An itemId of 0
    // skips it and goes straight to the empty fields.
    val loading = if (isPreview) isLoading else itemId != 0L && seededId.value != itemId
    val scrollEnabled = if (isPreview) canScroll else true
    // Encryption disables the title, swatches, list rows, add controls and content field. The Save
    // button has no enabled flag.
    val editable = !isEncrypted.value

    // The scroll modifier is added only when enabled. Because padding comes after it, the 16dp
    // inset sits inside the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(if (scrollEnabled) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = navigateUp, modifier = Modifier.testTag("back_button")) {
                ComposableSingletonsItemDetailScreen.backIcon()
            }
        }

        if (loading) {
            CircularProgressIndicator(modifier = Modifier.testTag("loading_indicator"))
        } else {
            if (isEncrypted.value) {
                Text(
                    text = "This item is encrypted and cannot be edited.",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.testTag("encrypted_notice")
                )
            }

            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                label = ComposableSingletonsItemDetailScreen.nameLabel,
                singleLine = true,
                enabled = editable,
                modifier = Modifier.fillMaxWidth().testTag("title_field")
            )
            Spacer(modifier = Modifier.height(8.dp))

            // Colour swatches; the stored value is always the light colour's ARGB.
            ColorChoice(selected.intValue, darkTheme = isDarkTheme, enabled = editable) { i ->
                color.value = listColors[i].toArgb()
                // The colour and its index are set together, so doSave sees a swatch change
                // through either comparison.
                selected.intValue = i
            }
            Spacer(modifier = Modifier.height(8.dp))

            if (isList) {
                ComposableSingletonsItemDetailScreen.listContentLabel()
                // Each edit assigns a new list rather than changing the old one in place, because
                // only a new value written to listItemsState triggers recomposition.
                listItemsState.value.forEachIndexed { index, row ->
                    val updateRow = { changed: ListItemData ->
                        listItemsState.value = listItemsState.value.toMutableList().also { it[index] = changed }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // row.copy changes only the checked flag and keeps the row's text.
                        Checkbox(
                            checked = row.isChecked,
                            onCheckedChange = { checked -> updateRow(row.copy(isChecked = checked)) },
                            enabled = editable,
                            modifier = Modifier.testTag("list_item_checkbox_$index")
                        )
                        OutlinedTextField(
                            value = row.text,
                            onValueChange = { text -> updateRow(row.copy(text = text)) },
                            enabled = editable,
                            modifier = Modifier.weight(1f).testTag("list_item_text_$index")
                        )
                        // Removing by index shifts the later rows up, and their index-based test
                        // tags move with them.
                        IconButton(
                            onClick = {
                                listItemsState.value =
                                    listItemsState.value.filterIndexed { i, _ -> i != index }
                            },
                            enabled = editable,
                            modifier = Modifier.testTag("list_item_remove_$index")
                        ) {
                            ComposableSingletonsItemDetailScreen.removeItemIcon()
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = newItemText.value,
                        onValueChange = { newItemText.value = it },
                        label = { Text("New item") },
                        singleLine = true,
                        enabled = editable,
                        modifier = Modifier.weight(1f).testTag("add_item_field")
                    )
                    // The text is trimmed, and empty input is ignored; the field is cleared only
                    // when a row was added. Example: "  eggs " adds the unchecked row "eggs".
                    IconButton(
                        onClick = {
                            val text = newItemText.value.trim()
                            if (text.isNotEmpty()) {
                                listItemsState.value = listItemsState.value + ListItemData(text)
                                newItemText.value = ""
                            }
                        },
                        enabled = editable,
                        modifier = Modifier.testTag("add_item_button")
                    ) {
                        Icon(imageVector = Icons.Default.Add, contentDescription = "Add Item")
                    }
                }
            } else {
                // Notes edit content directly; for lists, content is only refreshed by doSave.
                OutlinedTextField(
                    value = content.value,
                    onValueChange = { content.value = it },
                    label = ComposableSingletonsItemDetailScreen.contentLabel,
                    minLines = 5,
                    enabled = editable,
                    modifier = Modifier.fillMaxWidth().testTag("content_field")
                )
            }
            Spacer(modifier = Modifier.height(16.dp))

            // The button is shown only after loading. In previews vm is null, so the click does
            // nothing, and an unchanged item is not resent because doSave compares first.
            Button(
                onClick = {
                    if (vm != null) {
                        doSave(
                            vm, itemType, itemId, title, isEncrypted, listItemsState, content, color,
                            lastSavedContent, lastSavedTitle, lastSavedColor, selected,
                            lastSavedSelected
                        )
                    }
                },
                modifier = Modifier.testTag("save_button"),
                content = ComposableSingletonsItemDetailScreen.saveChangesContent
            )
        }
    }
}
