/*
 * Drag-end handler that returns all shared drag state to idle values. The next DragStartAction and
 * DragChangeAction then begin from zero offsets and no remembered target.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.galvavia.listsandnotes.data.model.DListItem
import com.galvavia.listsandnotes.utils.Logger

internal class DragEndAction(
    private val listItem: DListItem,
    private val dragOffsetY: MutableFloatState,
    private val isDragging: MutableState<Boolean>,
    private val draggedItemId: MutableState<Int?>,
    private val accumulatedDragOffsetY: MutableFloatState,
    private val lastTargetIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        Logger.info("Drag ended: id=${listItem.id}, final offset=${dragOffsetY.floatValue}")
        isDragging.value = false
        // With draggedItemId null, DragChangeAction finds no current index, so any late deltas
        // reorder nothing.
        draggedItemId.value = null
        dragOffsetY.floatValue = 0f
        accumulatedDragOffsetY.floatValue = 0f
        lastTargetIndex.value = null
    }
}
