/*
 * Turns a drag on one end of a wall into a resize request. Pixel deltas sum into the rDrag state
 * held outside this class. When the drag ends they are divided by the plan width and height, and
 * isStart tells resizedWallEndpoint which end the fractions apply to before its update body goes
 * to onElementResize.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.UpdateFloorElementBody

/** Endpoint resize gesture for a wall element. */
class ElementResizeWallHandler(
    private val onElementResize: (FloorElementInfo, UpdateFloorElementBody) -> Unit,
    private val el: FloorElementInfo,
    private val isStart: Boolean,
    private val wPx: Float,
    private val hPx: Float,
    private val rDrag: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Example: a drag of (30, -45) px on a 300 x 450 px plan gives fractions 0.1 and -0.1.
        detectDragGestures(
            onDrag = { change, drag -> change.consume(); rDrag.value = rDrag.value + drag },
            onDragEnd = {
                onElementResize(
                    el,
                    resizedWallEndpoint(
                        el,
                        isStart,
                        (rDrag.value.x / wPx).toDouble(),
                        (rDrag.value.y / hPx).toDouble(),
                    ),
                )
            },
        )
    }
}
