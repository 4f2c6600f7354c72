/*
 * Handles each vertical drag delta for the dragged item and reorders the list once the drag
 * reaches a new index. Two offsets are kept. dragOffsetY drives where the item is drawn.
 * accumulatedDragOffsetY measures movement since the last reorder and feeds the target-index
 * calculation. DragStartAction sets up this shared state and DragEndAction clears it.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.ui.viewmodel.AllItemsViewModel
import com.galvavia.listsandnotes.utils.Logger

internal class DragChangeAction(
    private val dragOffsetY: MutableFloatState,
    private val accumulatedDragOffsetY: MutableFloatState,
    private val draggedItemId: MutableState<Int?>,
    private val items: MutableState<List<DListItem>>,
    private val listItem: DListItem,
    private val listState: LazyListState,
    private val lastTargetIndex: MutableState<Int?>,
    private val isPreview: Boolean,
    private val isDragging: MutableState<Boolean>,
    private val vm: AllItemsViewModel?
) : (Float) -> Unit {
    override fun invoke(dragChange: Float) {
        dragOffsetY.floatValue += dragChange
        accumulatedDragOffsetY.floatValue += dragChange
        // A null index, such as after DragEndAction has cleared draggedItemId, skips all
        // reordering while the offsets still grow.
        val currentIndex = getCurrentIndexOfDraggedItem(draggedItemId, items)
        if (currentIndex != null) {
            val targetIndex = calculateTargetIndex(
                listState,
                items,
                currentIndex,
                accumulatedDragOffsetY.floatValue
            )

            Logger.debug(
                "Dragging id=${listItem.id}, currentIndex=$currentIndex, " +
                        "targetIndex=$targetIndex, delta=$dragChange, " +
                        "accumulated=${accumulatedDragOffsetY.floatValue}",
                delay = 1000L
            )

            // Checking lastTargetIndex stops repeated deltas toward the same slot from moving the
            // item again.
            if (targetIndex != currentIndex && targetIndex != lastTargetIndex.value) {
                Logger.info("Moving item during drag: from $currentIndex to $targetIndex")
                val visibleItems = listState.layoutInfo.visibleItemsInfo
                val draggedItemInfo = visibleItems.find { it.index == currentIndex }
                // Only items in visibleItemsInfo count toward the height the dragged item passed
                // over. Off-screen items add nothing.
                val affectedItems =
                    if (currentIndex < targetIndex) {  // Moving down
                        visibleItems.filter { it.index > currentIndex && it.index <= targetIndex }
                    } else {  // Moving up
                        visibleItems.filter { it.index >= targetIndex && it.index < currentIndex }
                    }

                val heightDifference = affectedItems.sumOf { it.size }

                moveItem(
                    isPreview,
                    items,
                    isDragging,
                    vm,
                    currentIndex,
                    targetIndex
                )
                lastTargetIndex.value = targetIndex
                // The dragged item's slot jumped by heightDifference, so the offset is shifted
                // back to keep it under the finger. Moving down from 2 to 4 past two visible
                // 100-pixel items turns an offset of 210 into 10.
                if (currentIndex < targetIndex) {
                    dragOffsetY.floatValue -= heightDifference.toFloat()
                } else {
                    dragOffsetY.floatValue += heightDifference.toFloat()
                }
                // Resetting this makes the next target index count from the item's new position
                // rather than its old one.
                accumulatedDragOffsetY.floatValue = 0f
                Logger.debug("Height compensation: $heightDifference, new dragOffsetY: ${dragOffsetY.floatValue}")
            }
        }
    }
}
