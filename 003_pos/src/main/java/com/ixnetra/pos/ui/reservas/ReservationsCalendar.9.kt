/*
 * Draws a week view as an hour grid with seven equal day lanes to the right of a gutter. Each
 * day's items go through layoutBlocks, which assigns each one a column and a column count within
 * its lane. Start time and duration are then converted to dp offsets and sizes for compact cards.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.util.localMinutesIntoDay
import kotlin.ranges.IntRange
import kotlin.ranges.coerceAtLeast

// Hour grid with the timed blocks of each day positioned in its own lane (64 dp per hour).
@Composable
private fun BoxWithConstraintsScope.WeekCalendarDayColumns(
    gutter: Dp,
    hours: IntRange,
    byDay: List<List<CalendarItem>>,
    onItemClick: (CalendarItem) -> Unit,
) {
    // With maxWidth 400dp and gutter 50dp, each lane is 50dp wide.
    val laneWidth = (maxWidth - gutter) / 7
    HourGridBackground(hours, gutter, null)
    // With hours starting at 8 this is 480, so a 9:30 start (570) sits 90 minutes down, at 96dp.
    val rangeStartMin = hours.first * 60
    byDay.forEachIndexed { dayIdx, dayItems ->
        layoutBlocks(dayItems).forEach { pos ->
            val m = localMinutesIntoDay(pos.item.startMs)
            // Durations are floored to whole minutes, and at least 1.
            val durMin = (((pos.item.endMs - pos.item.startMs) / 60_000).toInt()).coerceAtLeast(1)
            val top = ((m - rangeStartMin) / 60f * 64).dp
            // A 15-minute item computes to 16dp, which is raised to 22dp.
            val height = (durMin / 60f * 64).coerceAtLeast(22f).dp
            // Overlapping blocks share the day lane side by side.
            val w = laneWidth / pos.columns
            // Skips the gutter, the earlier day lanes, then the earlier columns in this lane.
            val left = gutter + laneWidth * dayIdx + w * pos.column
            // The width is 2dp narrower than the column, leaving a gap between neighbouring cards.
            CalendarBlockCard(
                item = pos.item,
                compact = true,
                onClick = { onItemClick(pos.item) },
                modifier = Modifier
                    .offset(x = left, y = top)
                    .width(w - 2.dp)
                    .height(height),
            )
        }
    }
}
