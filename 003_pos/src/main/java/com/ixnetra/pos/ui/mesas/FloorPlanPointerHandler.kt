/*
 * Turns pointer input on the floor plan into creation callbacks: in wall mode a drag draws a wall,
 * otherwise a tap places a point of creationType. Positions are divided by wPx and hPx and clamped
 * to 0..1, so callers get fractions of the canvas, not pixels. wallStart and wallCurrent are
 * shared states the caller can read during the drag to preview the wall, and both are reset to
 * null when the drag ends.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class FloorPlanPointerHandler(
    private val isWall: Boolean,
    private val wallStart: MutableState<Offset?>,
    private val wallCurrent: MutableState<Offset?>,
    private val onCreateWall: (Double, Double, Double, Double) -> Unit,
    private val wPx: Float,
    private val hPx: Float,
    private val onCreatePoint: (type: String, x: Double, y: Double) -> Unit,
    private val creationType: String,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (isWall) {
            detectDragGestures(
                onDragStart = {
                    wallStart.value = it
                    wallCurrent.value = it
                },
                onDrag = { change, _ ->
                    change.consume()
                    wallCurrent.value = change.position
                },
                onDragEnd = {
                    val s = wallStart.value
                    val e = wallCurrent.value
                    if (s != null && e != null) {
                        // Example: with wPx 800, a start at x 400 gives 0.5, and an end dragged to
                        // x 900, past the edge, is clamped to 1.0.
                        onCreateWall(
                            (s.x / wPx).toDouble().coerceIn(0.0, 1.0),
                            (s.y / hPx).toDouble().coerceIn(0.0, 1.0),
                            (e.x / wPx).toDouble().coerceIn(0.0, 1.0),
                            (e.y / hPx).toDouble().coerceIn(0.0, 1.0),
                        )
                    }
                    wallStart.value = null
                    wallCurrent.value = null
                },
            )
        } else {
            // Tap mode leaves wallStart and wallCurrent untouched.
            detectTapGestures { off ->
                onCreatePoint(
                    creationType,
                    (off.x / wPx).toDouble().coerceIn(0.0, 1.0),
                    (off.y / hPx).toDouble().coerceIn(0.0, 1.0),
                )
            }
        }
    }
}
