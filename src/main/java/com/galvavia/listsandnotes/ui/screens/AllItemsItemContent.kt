/*
 * Renders one row of the all-items list as a draggable item and wires its click, pin, delete,
 * lock, unlock and drag callbacks to action objects. The drag state lives in mutable state holders
 * that are passed to every row this instance renders. The start, change and end actions of
 * whichever row is dragged therefore read and write the same dragged id, offsets and last target
 * index. Each row checks the dragged id to decide whether it is the row being moved. If it is, the
 * row draws above its neighbours and shifts by the current offset.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.navigation.NavController

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.ui.viewmodel.AllItemsViewModel

/**
 * items is the list indexed at render time, while itemsState is the mutable list handed only to
 * the drag-change action.
 */
internal class AllItemsItemContent(
    private val items: List<DListItem>,
    private val navController: NavController,
    private val isPreview: Boolean,
    private val vm: AllItemsViewModel,
    private val listState: LazyListState,
    private val draggedItemId: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val itemToEncrypt: MutableState<DListItem?>,
    private val showEncryptDialog: MutableState<Boolean>,
    private val itemToDecrypt: MutableState<DListItem?>,
    private val decryptionError: MutableState<String?>,
    private val showDecryptDialog: MutableState<Boolean>,
    private val isDragging: MutableState<Boolean>,
    private val accumulatedDragOffsetY: MutableFloatState,
    private val lastTargetIndex: MutableState<Int?>,
    private val itemsState: MutableState<List<DListItem>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // items[index] throws IndexOutOfBoundsException for any index outside items.
        val item = items[index]
        // animateItem is only reachable inside LazyItemScope, hence the with block. The dragged
        // row gets zIndex 1 so it draws over the rows it passes.
        val modifier = with(scope) { Modifier.animateItem() }
            .zIndex(if (draggedItemId.value == item.id) 1f else 0f)

        DraggableUnifiedListItem(
            modifier = modifier,
            item = item,
            onClick = remember(item, navController) { ItemClickAction(item, navController) },
            onTogglePinClick = remember(item, isPreview, vm) { TogglePinAction(item, isPreview, vm) },
            onDeleteClick = remember(item, isPreview, vm) { DeleteItemAction(item, isPreview, vm) },
            onLockClick = remember(item, isPreview) {
                // Keyed only on item and isPreview, so the state holders captured here stay the
                // ones present when those keys last changed.
                EncryptItemAction(item, isPreview, itemToEncrypt, showEncryptDialog)
            },
            onUnlockClick = remember(item, isPreview) {
                DecryptItemAction(item, isPreview, itemToDecrypt, decryptionError, showDecryptDialog)
            },
            onDragStart = remember(item, index) {
                // Re-created when index changes, so a row that has moved starts its next drag with
                // its new index.
                DragStartAction(
                    listItem = item,
                    index = index,
                    isDragging = isDragging,
                    draggedItemId = draggedItemId,
                    dragOffsetY = dragOffsetY,
                    accumulatedDragOffsetY = accumulatedDragOffsetY,
                    lastTargetIndex = lastTargetIndex
                )
            },
            onDrag = remember(listState, item, isPreview, vm) {
                DragChangeAction(
                    dragOffsetY = dragOffsetY,
                    accumulatedDragOffsetY = accumulatedDragOffsetY,
                    draggedItemId = draggedItemId,
                    items = itemsState,
                    listItem = item,
                    listState = listState,
                    lastTargetIndex = lastTargetIndex,
                    isPreview = isPreview,
                    isDragging = isDragging,
                    vm = vm
                )
            },
            onDragEnd = remember(item) {
                // Keyed only on item, like the lock and unlock actions.
                DragEndAction(
                    listItem = item,
                    dragOffsetY = dragOffsetY,
                    isDragging = isDragging,
                    draggedItemId = draggedItemId,
                    accumulatedDragOffsetY = accumulatedDragOffsetY,
                    lastTargetIndex = lastTargetIndex
                )
            },
            isDragging = draggedItemId.value == item.id,
            dragOffset = if (draggedItemId.value == item.id) dragOffsetY.floatValue else 0f
        )
    }
}
