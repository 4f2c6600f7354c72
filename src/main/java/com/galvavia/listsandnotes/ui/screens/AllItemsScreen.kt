/*
 * Shows every note and list from the view model, with a search field, creation dialogs, per-row
 * menu actions and long-press reordering. Emissions are copied into a local row list. A drag edits
 * that copy, and the new order is sent back through the view model. The shared MutableState
 * holders are passed into the row content, which uses the helpers below. calculateTargetIndex
 * finds where a dragged row has moved to, and moveItem applies and stores that order. The
 * encryption, decryption and creation dialogs each appear only while their state holders are set,
 * and every one of their close paths clears those holders again.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.data.preferences.PreferencesManager
import com.galvavia.listsandnotes.ui.theme.listColors
import com.galvavia.listsandnotes.ui.theme.listColorsDark
import com.galvavia.listsandnotes.ui.viewmodel.AllItemsViewModel
import com.galvavia.listsandnotes.utils.Logger
import com.galvavia.listsandnotes.utils.Utils
import kotlinx.coroutines.launch

/*
 * Static composable lambdas of this file are the ones held by ComposableSingletonsAllItemsScreen,
 * so they are referenced from there; every other composable lambda here captures state.
 */
private val singletons = ComposableSingletonsAllItemsScreen

/**
 * All notes and lists, in the order the database returns them (pinned first, then orderIndex),
 * with search, creation forms, the row menu actions and drag to reorder.
 */
@Composable
fun AllItemsScreen(navController: NavController) {
    // Inside a design-time preview, a mock stands in for the preferences and the flag is also
    // handed to the row content.
    val isPreview = LocalInspectionMode.current
    val context = LocalContext.current
    val vm: AllItemsViewModel = viewModel()
    // The shared PreferencesManagerPreviewable type lets the real manager and the mock fill the
    // same variable.
    val preferences: PreferencesManagerPreviewable =
        if (isPreview) PreferencesManagerPreviewMock() else PreferencesManager.getInstance(context)
    // collectAsState recomposes the screen on every emission of items or of the search query.
    val items by vm.items.collectAsState()
    val searchQuery by vm.searchQuery.collectAsState()
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // The rows shown; a drag reorders this copy and the database catches up through the view model.
    val itemsState = remember { mutableStateOf<List<DListItem>>(emptyList()) }
    // These drag holders live at screen level and go to the row content. draggedItemId follows the
    // moving row by id, because its index changes as it moves.
    val isDragging = remember { mutableStateOf(false) }
    val draggedItemId = remember { mutableStateOf<Int?>(null) }
    val dragOffsetY = remember { mutableFloatStateOf(0f) }
    val accumulatedDragOffsetY = remember { mutableFloatStateOf(0f) }
    val lastTargetIndex = remember { mutableStateOf<Int?>(null) }
    // The encrypt dialog needs both a target and the flag. Confirming and dismissing both reset
    // the pair.
    val itemToEncrypt = remember { mutableStateOf<DListItem?>(null) }
    val showEncryptDialog = remember { mutableStateOf(false) }
    val itemToDecrypt = remember { mutableStateOf<DListItem?>(null) }
    val decryptionError = remember { mutableStateOf<String?>(null) }
    val showDecryptDialog = remember { mutableStateOf(false) }
    // creationType holds "note" or "list" while a creation dialog is open, and null while none is.
    var showAddMenu by remember { mutableStateOf(false) }
    var creationType by remember { mutableStateOf<String?>(null) }

    // Database emissions replace the rows except while a drag is moving them.
    LaunchedEffect(items, isDragging.value) {
        // Keying on isDragging makes the effect run again when a drag ends, so the latest database
        // list replaces the dragged copy. During the drag, an emission such as one caused by
        // updateItemsOrder cannot snap rows back.
        if (!isDragging.value) itemsState.value = items
    }
    // Keyed on Unit, the effect is set up once when the screen enters composition. The disposal it
    // returns runs when the screen leaves.
    DisposableEffect(Unit) { AllItemsScreenDisposeEffect() }

    Scaffold(
        floatingActionButton = {
            Box {
                FloatingActionButton(
                    onClick = { showAddMenu = true },
                    modifier = Modifier.testTag("add_item_button"),
                    content = singletons.addItemIcon
                )
                DropdownMenu(expanded = showAddMenu, onDismissRequest = { showAddMenu = false }) {
                    // These strings become creationType. The dialog below opens the note form only
                    // for "note" and the list form for any other value.
                    listOf("note", "list").forEach { type ->
                        DropdownMenuItem(
                            text = { Text(if (type == "note") "New Note" else "New List") },
                            onClick = {
                                showAddMenu = false
                                creationType = type
                            }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The clear icon appears only while the query is non-empty. Tapping it sends an empty
            // query to the view model.
            if (preferences.showSearchBar) {
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { vm.updateSearchQuery(it) },
                    modifier = Modifier.fillMaxWidth().padding(8.dp).testTag("search_field"),
                    placeholder = singletons.searchPlaceholder,
                    leadingIcon = singletons.searchIcon,
                    trailingIcon = if (searchQuery.isNotEmpty()) {
                        { IconButton(onClick = { vm.updateSearchQuery("") }, content = singletons.clearIcon) }
                    } else null,
                    singleLine = true
                )
            }
            // The list is read once, so the count, the keys and the row content all see the same
            // snapshot.
            val rows = itemsState.value
            val itemContent = AllItemsItemContent(
                rows, navController, isPreview, vm, listState, draggedItemId, dragOffsetY,
                itemToEncrypt, showEncryptDialog, itemToDecrypt, decryptionError, showDecryptDialog,
                isDragging, accumulatedDragOffsetY, lastTargetIndex, itemsState
            )
            // Rows are keyed by item id, so per-row state such as an open menu stays with its item
            // when a reorder shifts indices. AllItemsContentType returns null for every index.
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                items(
                    count = rows.size,
                    key = IndexedItemKeyFunction({ _, item -> (item as DListItem).id }, rows),
                    contentType = AllItemsContentType(rows)
                ) { index -> itemContent(this, index) }
            }
        }
    }

    // The form's create and cancel paths both call close, so the dialog disappears once
    // creationType is null again.
    creationType?.let { type ->
        Dialog(onDismissRequest = { creationType = null }) {
            Surface {
                val close = { creationType = null }
                if (type == "note") {
                    NoteCreationForm({ name, content, color, selected, itemType ->
                        vm.addNote(name, content, color, selected, itemType)
                        close()
                    }, close)
                } else {
                    ListCreationForm({ name, content, color, selected, itemType ->
                        vm.addList(name, content, color, selected, itemType)
                        close()
                    }, close)
                }
            }
        }
    }

    val encryptTarget = itemToEncrypt.value
    // A blank hint is stored as no hint, so "  " becomes null.
    if (showEncryptDialog.value && encryptTarget != null) {
        EncryptItemDialog(
            item = encryptTarget,
            onConfirm = { password, hint ->
                vm.encryptItem(encryptTarget, password, hint.ifBlank { null })
                showEncryptDialog.value = false
                itemToEncrypt.value = null
            },
            onDismiss = {
                showEncryptDialog.value = false
                itemToEncrypt.value = null
            }
        )
    }

    // The confirm action runs in a coroutine tied to this composition. It receives the state
    // holders themselves rather than their values, so it can change the dialog's state. Dismissing
    // also clears the error, so a reopened dialog starts without one.
    val decryptTarget = itemToDecrypt.value
    if (showDecryptDialog.value && decryptTarget != null) {
        DecryptItemDialog(
            item = decryptTarget,
            error = decryptionError.value,
            onConfirm = { password ->
                scope.launch {
                    DecryptConfirmAction(vm, password, itemToDecrypt, showDecryptDialog, decryptionError)()
                }
            },
            onDismiss = {
                showDecryptDialog.value = false
                itemToDecrypt.value = null
                decryptionError.value = null
            }
        )
    }
}

/**
 * One row: the item's colour (its dark variant under a dark theme), title, pin and lock marks, a
 * preview cut to the "Number of lines" setting, the More menu, and long-press drag.
 */
@Composable
internal fun DraggableUnifiedListItem(
    modifier: Modifier,
    item: DListItem,
    onClick: () -> Unit,
    onTogglePinClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onLockClick: () -> Unit,
    onUnlockClick: () -> Unit,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    isDragging: Boolean,
    dragOffset: Float
) {
    val context = LocalContext.current
    // The line limit is read from preferences on each composition. It caps both how many content
    // lines are taken and how many lines the Text may show.
    val maxLines = if (LocalInspectionMode.current) PreferencesManagerPreviewMock().maxListItemLines
    else PreferencesManager.getInstance(context).maxListItemLines
    // Darkness is judged from the applied background colour, not from a system setting. For
    // example, a background with luminance 0.1 counts as dark.
    val darkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // The stored ARGB colour is the light swatch produced by the creation forms. Under a dark
    // theme it is converted to its dark variant only for display.
    val color = Color(item.color).let { if (darkTheme) Utils.itemLightToDarkColor(it) else it }
    var menuOpen by remember { mutableStateOf(false) }

    // The handler outlives recompositions (the row's index changes while it is dragged), so the
    // gesture is not restarted mid-drag; it always calls the latest callbacks.
    val currentDragStart by rememberUpdatedState(onDragStart)
    val currentDrag by rememberUpdatedState(onDrag)
    val currentDragEnd by rememberUpdatedState(onDragEnd)
    // pointerInput below is keyed on the same id and handler, so gesture detection restarts only
    // when this row starts showing a different item.
    val dragHandler = remember(item.id) {
        AllItemsDragGestureHandler({ currentDragStart() }, { currentDragEnd() }, { currentDrag(it) })
    }

    // graphicsLayer moves only the drawing, so neighbours keep their layout while the row follows
    // the finger. A pinned, encrypted item gets the state description "Pinned, Encrypted", and an
    // item with neither gets an empty one.
    Card(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .graphicsLayer { translationY = dragOffset }
            .pointerInput(item.id, dragHandler)
            .testTag("item_${item.id}")
            // The pin and lock marks are decorative icons, so their meaning is told here.
            .semantics { stateDescription = listOfNotNull("Pinned".takeIf { item.isPinned }, "Encrypted".takeIf { item.isEncrypted }).joinToString() },
        colors = CardDefaults.cardColors(containerColor = color),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isDragging) 8.dp else 1.dp)
    ) {
        Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width left over, which pushes the marks and the
            // menu to the right edge.
            Text(
                text = item.name,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (item.isPinned) singletons.pinIcon()
            if (item.isEncrypted) singletons.lockIcon()
            Box {
                IconButton(onClick = { menuOpen = true }, content = singletons.moreIcon)
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Every menu entry closes the menu before calling its action.
                    DropdownMenuItem(
                        text = { Text(if (item.isPinned) "Unpin item" else "Pin item") },
                        leadingIcon = singletons.pinIcon,
                        onClick = { menuOpen = false; onTogglePinClick() }
                    )
                    // Exactly one of Decrypt or Encrypt is offered, chosen by the item's current
                    // encryption state.
                    if (item.isEncrypted) {
                        DropdownMenuItem(
                            text = singletons.decryptText,
                            leadingIcon = singletons.lockOpenIcon,
                            onClick = { menuOpen = false; onUnlockClick() }
                        )
                    } else {
                        DropdownMenuItem(
                            text = singletons.encryptText,
                            leadingIcon = singletons.lockIcon,
                            onClick = { menuOpen = false; onLockClick() }
                        )
                    }
                    DropdownMenuItem(
                        text = singletons.deleteText,
                        leadingIcon = singletons.deleteIcon,
                        onClick = { menuOpen = false; onDeleteClick() }
                    )
                }
            }
        }
        // An encrypted item shows only its hint, or nothing. Other items show their first maxLines
        // lines. In a list, the first "[x] " on each line becomes ☑ and the first "[ ] " becomes
        // ☐, so "[x] Milk\n[ ] Eggs" with a limit of 1 shows "☑ Milk".
        val preview = if (item.isEncrypted) {
            item.encryptionHint?.let { "Hint: $it" } ?: ""
        } else {
            item.content.lines().take(maxLines).joinToString("\n") { line ->
                if (item.type == "list") line.replaceFirst("[x] ", "☑ ").replaceFirst("[ ] ", "☐ ") else line
            }
        }
        // An empty preview omits the Text entirely, together with its bottom padding.
        if (preview.isNotEmpty()) {
            Text(
                text = preview,
                maxLines = maxLines,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 12.dp)
            )
        }
    }
}

/** Index of the dragged row in the current order, or null when it is gone. */
internal fun getCurrentIndexOfDraggedItem(
    draggedItemId: MutableState<Int?>,
    items: MutableState<List<DListItem>>
): Int? = items.value.indexOfFirst { it.id == draggedItemId.value }.takeIf { it >= 0 }

/**
 * The index the dragged row has reached: it passes a neighbour once the offset since the last move
 * covers half of that neighbour's height. Only visible rows are measured.
 */
internal fun calculateTargetIndex(
    listState: LazyListState,
    items: MutableState<List<DListItem>>,
    currentIndex: Int,
    accumulatedOffset: Float
): Int {
    // Only rows on screen carry a measured size. If the next neighbour is not visible, the walk
    // stops there.
    val visible = listState.layoutInfo.visibleItemsInfo
    // A zero offset steps upward, but a remaining distance of 0 stops at the first neighbour with
    // a non-zero height.
    val step = if (accumulatedOffset > 0) 1 else -1
    var target = currentIndex
    var remaining = kotlin.math.abs(accumulatedOffset)
    // For example, take index 2, an offset of +130 and rows 100 high. Row 3 needs 50 and 130
    // covers it, leaving 30. Row 4 also needs 50 and 30 does not, so the result is 3. The list
    // ends also stop the walk.
    while (target + step in items.value.indices) {
        val neighbour = visible.find { it.index == target + step } ?: break
        if (remaining < neighbour.size / 2f) break
        // The full height is subtracted rather than half, so the next neighbour must again be
        // passed by half of its own height.
        remaining -= neighbour.size
        target += step
    }
    return target
}

/** Moves a row in the shown list and, outside previews, stores the new order. */
internal fun moveItem(
    isPreview: Boolean,
    items: MutableState<List<DListItem>>,
    isDragging: MutableState<Boolean>,
    vm: AllItemsViewModel?,
    fromIndex: Int,
    toIndex: Int
) {
    Logger.debug("Move item from $fromIndex to $toIndex (dragging=${isDragging.value})")
    // The insert index applies after removal. Moving from 0 to 2 in [A,B,C,D] gives [B,C,A,D]. An
    // index outside the list throws.
    val reordered = items.value.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
    // Assigning a new list recomposes the rows. While isDragging is true, the database effect does
    // not overwrite it.
    items.value = reordered
    // With a preview or a null view model, only the shown order changes.
    if (!isPreview) vm?.updateItemsOrder(reordered)
}

/**
 * The colour choice: one swatch per entry of listColors (drawn in its dark variant under a dark
 * theme); the index picked is reported.
 */
@Composable
internal fun ColorChoice(selected: Int, darkTheme: Boolean = false, enabled: Boolean = true, onSelect: (Int) -> Unit) {
    Row(modifier = Modifier.padding(vertical = 8.dp)) {
        // listColorsDark is read at the same index, so it must have at least as many entries as
        // listColors. The chosen swatch gets a 3dp border and the rest get 1dp.
        listColors.forEachIndexed { index, color ->
            Box(
                modifier = Modifier
                    .padding(2.dp)
                    .size(28.dp)
                    .background(if (darkTheme) listColorsDark[index] else color, CircleShape)
                    .border(if (index == selected) 3.dp else 1.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                    .clickable(enabled = enabled) { onSelect(index) }
                    .semantics {
                        // A swatch has no text, so screen readers get its index and selection
                        // state from this block.
                        contentDescription = "Color $index"
                        this.selected = index == selected
                    }
                    .testTag("color_$index")
            )
        }
    }
}

/** Cancel and the form's create button. */
@Composable
private fun FormButtons(onCancel: () -> Unit, onCreate: () -> Unit, createLabel: @Composable RowScope.() -> Unit) {
    // Cancel and create both go straight to the caller's callbacks, and the form does no checking
    // of its own.
    Row {
        TextButton(onClick = onCancel, content = singletons.cancelText)
        Spacer(Modifier.width(8.dp))
        Button(onClick = onCreate, content = createLabel)
    }
}

@Composable
fun NoteCreationForm(
    onCreate: (name: String, content: String, color: Int, selected: Int, type: String) -> Unit,
    onCancel: () -> Unit
) {
    // The form state lives only while the dialog is composed, so a cancelled form opens empty next
    // time.
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var selected by remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.padding(16.dp)) {
        OutlinedTextField(value = title, onValueChange = { title = it }, label = singletons.titleLabel)
        OutlinedTextField(value = content, onValueChange = { content = it }, label = singletons.contentLabel, minLines = 3)
        // darkTheme is left false, so the swatches here are drawn in their light colours.
        ColorChoice(selected) { selected = it }
        // The light ARGB value is what gets stored, and the row converts it to the dark variant
        // when it is displayed.
        FormButtons(
            onCancel,
            { onCreate(title, content, listColors[selected].toArgb(), selected, "note") },
            singletons.createNoteText
        )
    }
}

@Composable
fun ListCreationForm(
    onCreate: (name: String, content: String, color: Int, selected: Int, type: String) -> Unit,
    onCancel: () -> Unit
) {
    var name by remember { mutableStateOf("") }
    var newRow by remember { mutableStateOf("") }
    // A snapshot list recomposes the form on every add or remove.
    val rows = remember { mutableStateListOf<String>() }
    var selected by remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.padding(16.dp)) {
        OutlinedTextField(value = name, onValueChange = { name = it }, label = singletons.listNameLabel)
        singletons.listContentLabel()
        rows.forEachIndexed { index, row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(row, modifier = Modifier.weight(1f))
                // The index captured in this composition is the one removed, and the rows after it
                // shift up by one.
                IconButton(onClick = { rows.removeAt(index) }, content = singletons.removeItemIcon)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = newRow,
                onValueChange = { newRow = it },
                placeholder = singletons.addItemPlaceholder,
                modifier = Modifier.weight(1f),
                singleLine = true
            )
            // Blank input is dropped, but the field is cleared either way. Text is trimmed, so "
            // eggs " is added as "eggs".
            IconButton(
                onClick = {
                    if (newRow.isNotBlank()) rows.add(newRow.trim())
                    newRow = ""
                },
                content = singletons.addItemTintedIcon
            )
        }
        ColorChoice(selected) { selected = it }
        // Each row gets a "[ ] " prefix, so ["Milk","Eggs"] becomes "[ ] Milk\n[ ] Eggs", the
        // unchecked form the row preview shows as ☐. No rows give empty content.
        FormButtons(
            onCancel,
            { onCreate(name, rows.joinToString("\n") { "[ ] $it" }, listColors[selected].toArgb(), selected, "list") },
            singletons.createListText
        )
    }
}
