/*
 * Lays out one day's calendar items in side-by-side columns and draws them over an hour grid.
 * layoutBlocks sorts items by start and then by end, and groups overlapping items into clusters.
 * It gives each item a column index and its cluster's column count. DayCalendarLanes takes that
 * list as laid and turns each entry into an offset, width and height at 64 dp per hour, then draws
 * a "now" marker.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.util.localMinutesIntoDay

// ---- Día: grilla por hora ----

/**
 * Algoritmo de intervalos (greedy por carril) para un día: agrupa items que se solapan en
 * tiempo en "clusters" (componentes conectados) y asigna a cada uno una columna libre; al
 * cerrar el cluster toda su banda se reparte por igual entre esas columnas (el clásico
 * "calendario apilado").
 */
private fun layoutBlocks(items: List<CalendarItem>): List<PositionedItem> {
    val sorted = items.sortedWith(compareBy<CalendarItem> { it.startMs }.thenBy { it.endMs })
    val result = mutableListOf<PositionedItem>()
    var columnEnds = mutableListOf<Long>()
    var cluster = mutableListOf<Pair<CalendarItem, Int>>()
    var clusterEnd = Long.MIN_VALUE
    // Emits every pending item with its cluster's column count, then resets both lists;
    // coerceAtLeast(1) covers the empty flush on the first item.
    fun flushCluster() {
        val columns = columnEnds.size.coerceAtLeast(1)
        cluster.forEach { (item, col) -> result += PositionedItem(item, col, columns) }
        cluster = mutableListOf()
        columnEnds = mutableListOf()
    }
    for (item in sorted) {
        // An item starting at or after the latest end seen so far starts a new cluster, so
        // touching items do not overlap. Example: A 9:00–10:00 and B 9:30–11:00 share a 2-column
        // cluster, while C 11:00–12:00 gets its own 1-column cluster.
        if (item.startMs >= clusterEnd) { flushCluster(); clusterEnd = Long.MIN_VALUE }
        // Reuses the first column whose last item has already ended, otherwise opens a new column.
        var col = columnEnds.indexOfFirst { it <= item.startMs }
        if (col == -1) { col = columnEnds.size; columnEnds += item.endMs } else columnEnds[col] = item.endMs
        cluster += item to col
        if (item.endMs > clusterEnd) clusterEnd = item.endMs
    }
    // Emits the last cluster, which the loop never closes.
    flushCluster()
    return result
}

@Composable
private fun BoxWithConstraintsScope.DayCalendarLanes(
    gutter: Dp,
    hours: IntRange,
    onEmptySlotClick: (() -> Unit)?,
    laid: List<PositionedItem>,
    nowMs: Long?,
    onItemClick: (CalendarItem) -> Unit,
) {
    // Cards share the width left after the hour-label gutter.
    val laneWidth = maxWidth - gutter
    HourGridBackground(hours, gutter, onEmptySlotClick)
    val rangeStartMin = hours.first * 60
    laid.forEach { pos ->
        val startMin = localMinutesIntoDay(pos.item.startMs)
        val durMin = ((pos.item.endMs - pos.item.startMs) / 60_000L).toInt().coerceAtLeast(1)
        // 64 dp por hora
        val topDp = (startMin - rangeStartMin) / 60f * 64
        // A 15-minute item would be 16 dp tall, so it is raised to 28 dp.
        val heightDp = (durMin / 60f * 64).coerceAtLeast(28f)
        // For example, 300 dp of lanes with 3 columns gives 100 dp columns, with 96 dp cards.
        val colWidth = laneWidth / pos.columns
        CalendarBlockCard(
            item = pos.item,
            compact = false,
            onClick = { onItemClick(pos.item) },
            modifier =
                Modifier
                    .offset(x = gutter + colWidth * pos.column, y = topDp.dp)
                    .width(colWidth - 4.dp)
                    .height(heightDp.dp),
        )
    }
    // Marcador de "ahora" (punto + línea horizontal) si cae dentro del rango de horas visible
    if (nowMs != null) {
        val nowMin = localMinutesIntoDay(nowMs)
        // With hours 8..20, the marker shows from minute 480 up to 1199.
        if (rangeStartMin <= nowMin && (nowMin) < hours.last * 60) {
            val y = (nowMin - rangeStartMin) / 60f * 64
            // A 7 dp dot, shifted 4 dp left and 3 dp up, sits across the gutter edge and the line.
            Box(
                Modifier
                    .offset(x = gutter - 4.dp, y = y.dp - 3.dp)
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary),
            )
            Box(
                Modifier
                    .offset(x = gutter, y = y.dp)
                    .fillMaxWidth()
                    .height(1.5.dp)
                    .background(MaterialTheme.colorScheme.primary),
            )
        }
    }
}
