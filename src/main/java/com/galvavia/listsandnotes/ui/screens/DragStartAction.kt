/*
 * Drag-start handler that marks the item as dragged and zeroes both offsets, preparing the state
 * that DragChangeAction reads on each delta.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Logger

internal class DragStartAction(
    private val listItem: DListItem,
    private val index: Int,
    private val isDragging: MutableState<Boolean>,
    private val draggedItemId: MutableState<Int?>,
    private val dragOffsetY: MutableFloatState,
    private val accumulatedDragOffsetY: MutableFloatState,
    private val lastTargetIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        Logger.info("Drag started: id=${listItem.id}, index=$index")
        isDragging.value = true
        draggedItemId.value = listItem.id
        dragOffsetY.floatValue = 0f
        accumulatedDragOffsetY.floatValue = 0f
        // Seeding lastTargetIndex with the start index counts the item's original position as
        // already visited.
        lastTargetIndex.value = index
    }
}
