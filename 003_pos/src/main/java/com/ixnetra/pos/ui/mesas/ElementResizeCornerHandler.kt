/*
 * Turns a drag on one corner handle of a rectangular element into a resize request. Drag deltas
 * pile up in the rDrag state held outside this class. On release, the total is scaled to fractions
 * of the plan size and goes with the element and the chosen corner to resizedRectElement, whose
 * update body is handed to onElementResize.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ixnetra.pos.core.model.FloorElementInfo
import com.ixnetra.pos.core.model.UpdateFloorElementBody

/** Corner resize gesture for a rectangular element. */
class ElementResizeCornerHandler(
    private val onElementResize: (FloorElementInfo, UpdateFloorElementBody) -> Unit,
    private val el: FloorElementInfo,
    private val corner: RectCorner,
    private val wPx: Float,
    private val hPx: Float,
    private val rDrag: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each change is consumed, so the same pointer movement is marked as used while this
        // corner drag handles it.
        detectDragGestures(
            onDrag = { change, drag -> change.consume(); rDrag.value = rDrag.value + drag },
            onDragEnd = {
                onElementResize(
                    el,
                    resizedRectElement(
                        el,
                        corner,
                        (rDrag.value.x / wPx).toDouble(),
                        (rDrag.value.y / hPx).toDouble(),
                    ),
                )
            },
        )
    }
}
