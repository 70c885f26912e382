/*
 * Turns a drag on a table into a move request carrying a normalized position. Unlike the element
 * handlers, it keeps the table's starting posX and posY. At drag end, draggedNormalized combines
 * each of them with the summed pixel offset in dragPx and the matching plan size before
 * onTableMove is called.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ixnetra.pos.core.model.TableInfo

/** Drag gesture for a table; reports the normalized position when the drag ends. */
class TableDragPointerHandler(
    private val posX: Double,
    private val wPx: Float,
    private val posY: Double,
    private val hPx: Float,
    private val onTableMove: (TableInfo, Double, Double) -> Unit,
    private val table: TableInfo,
    private val dragPx: MutableState<Offset>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Nothing is reported while the drag runs; only the final summed offset counts.
        detectDragGestures(
            onDrag = { change, drag ->
                change.consume()
                dragPx.value = dragPx.value + drag
            },
            onDragEnd = {
                onTableMove(
                    table,
                    draggedNormalized(posX, dragPx.value.x, wPx),
                    draggedNormalized(posY, dragPx.value.y, hPx),
                )
            },
        )
    }
}
