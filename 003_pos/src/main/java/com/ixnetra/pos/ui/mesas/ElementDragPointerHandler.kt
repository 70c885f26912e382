/*
 * Turns a drag on one floor element into a move request. Each drag event adds its pixel delta to
 * the dragPx state held outside this class. When the pointer lifts, the total is divided by the
 * plan's pixel width and height and passed to onElementMove as fractions of the plan, not as a new
 * position.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ixnetra.pos.core.model.FloorElementInfo

/** Drag gesture for a floor element; reports the drag as a fraction of the plan size when it ends. */
class ElementDragPointerHandler(
    private val wPx: Float,
    private val hPx: Float,
    private val onElementMove: (FloorElementInfo, Double, Double) -> Unit,
    private val el: FloorElementInfo,
    private val dragPx: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Example: a drag of 120 px right on a 600 px wide plan reports 0.2. A cancelled drag
        // reports nothing, since no onDragCancel is given.
        detectDragGestures(
            onDrag = { change, drag ->
                change.consume()
                dragPx.value = dragPx.value + drag
            },
            onDragEnd = {
                onElementMove(
                    el,
                    (dragPx.value.x / wPx).toDouble(),
                    (dragPx.value.y / hPx).toDouble(),
                )
            },
        )
    }
}
