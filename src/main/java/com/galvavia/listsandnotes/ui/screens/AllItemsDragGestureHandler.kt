/*
 * Turns a long-press-then-drag pointer gesture into three callbacks (start, end, and each move's
 * vertical delta), so callers only track up-and-down motion.
 */
package com.galvavia.listsandnotes.ui.screens

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AllItemsDragGestureHandler(
    private val onDragStart: () -> Unit,
    private val onDragEnd: () -> Unit,
    private val onDrag: (Float) -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Cancellation also calls onDragEnd, so cleanup runs however the gesture stops. Each
        // change is consumed before its y delta is passed on.
        detectDragGesturesAfterLongPress(
            onDragStart = { onDragStart() },
            onDragEnd = { onDragEnd() },
            onDragCancel = { onDragEnd() },
            onDrag = { change, dragAmount ->
                change.consume()
                onDrag(dragAmount.y)
            }
        )
    }
}
