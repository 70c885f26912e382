/*
 * Draws one day of reservations as a vertically scrolling column. Reservations without a time come
 * first, as a row of compact cards. Timed items go into an hour grid. The hour range and block
 * layout are recomputed from the items on each recomposition. Both are passed, with the
 * width-constraints scope, to dayCalendarBoxContent, which draws the grid. Taps on items and on
 * empty slots go back to the caller through the two callbacks.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
fun DayCalendar(
    items: List<CalendarItem>,
    /** Reservas sin hora (no se colocan en la cuadrícula): se listan arriba. */
    sinHora: List<Reservation>,
    /** Epoch-ms de "ahora", o null. */
    nowMs: Long?,
    onItemClick: (CalendarItem) -> Unit,
    onEmptySlotClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val hours = hourRangeFor(items)
    val laid = layoutBlocks(items)
    val labelWidth = 52.dp

    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        // The "Sin hora" heading, the card row and their spacing are emitted only when such
        // reservations exist, so an empty list adds no space above the grid.
        if (sinHora.isNotEmpty()) {
            Text(
                "Sin hora",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(IxnetraTheme.spacing.xs))
            Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                // Each untimed reservation is wrapped with start and end set to 0. This lets it
                // reuse CalendarBlockCard and the same onItemClick callback as the grid items.
                sinHora.forEach { r ->
                    val synth = CalendarItem.Resv(r, 0L, 0L) // inicio/fin en 0: se muestra como tarjeta compacta
                    CalendarBlockCard(synth, compact = true, onClick = remember(synth, onItemClick) { { onItemClick(synth) } }, modifier = Modifier.widthIn(max = 220.dp))
                }
            }
            Spacer(Modifier.height(IxnetraTheme.spacing.md))
        }

        // The constraints scope is passed as this, so the grid code receives the measured width
        // available to it.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            dayCalendarBoxContent(labelWidth, hours, onEmptySlotClick, laid, nowMs, onItemClick, this)
        }
    }
}
