/*
 * Renders a seven-day calendar: it works out each day's start from weekStartMs, groups items by
 * the day they start on, and draws a row of clickable day labels above a body drawn by
 * weekCalendarBody. The header and the body share the same gutter width and day list, so their
 * columns line up, and a day is marked as today when its start equals the start of nowMs's day.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.util.localDayLabel
import com.ixnetra.pos.core.util.startOfDayMillis
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/*
 * Lays out the week header row of day labels and the scrolling body of the weekly calendar.
 */
@Composable
fun WeekCalendar(
    weekStartMs: Long,
    items: List<CalendarItem>,
    nowMs: Long,
    onItemClick: (CalendarItem) -> Unit,
    onDayClick: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dayMs = 86_400_000L
    // Adding half a day before snapping keeps each value inside the intended date even when a day
    // is not exactly 24 hours long; for example, day 2 snaps from weekStartMs plus 2.5 days.
    val days = (0..6).map { startOfDayMillis(weekStartMs + it * dayMs + dayMs / 2) }
    // Each item lands only in the day its start falls on, and items that start outside these seven
    // days are left out.
    val byDay = days.map { d -> items.filter { startOfDayMillis(it.startMs) == d } }
    val hours = hourRangeFor(items)
    val gutter: Dp = 52.dp
    val today = startOfDayMillis(nowMs)

    // The header sits inside the scrolling column, so it scrolls together with the body.
    Column(modifier.verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth()) {
            // This empty space matches the gutter passed to the body, so each label sits above its
            // day column.
            Spacer(Modifier.width(gutter))
            days.forEach { d ->
                val isToday = d == today
                // weight(1f) gives all seven labels equal widths.
                Text(
                    text = localDayLabel(d),
                    color = if (isToday) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.labelMedium,
                    textAlign = TextAlign.Center,
                    modifier =
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.sm))
                            .clickable { onDayClick(d) }
                            .padding(vertical = IxnetraTheme.spacing.xs),
                )
            }
        }
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            weekCalendarBody(gutter.value, hours, byDay, onItemClick, this)
        }
    }
}
