/*
 * Draws one calendar entry, either a reservation or a class session, as a tappable rounded card
 * tinted with the colour accentFor returns for it. A bold title in that colour is always shown,
 * and a muted detail line is added only when compact is false and the detail is not blank.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

// Class sessions get a faint fill plus an accent border; reservations get a stronger fill.
@Composable
fun CalendarBlockCard(item: CalendarItem, compact: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = accentFor(item)
    val isClass = item is CalendarItem.Cls
    // Clip comes before background and clickable so the fill and touch ripple follow the rounded
    // corners, and padding comes last so the padded area also takes taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(IxnetraTheme.cornerRadius.md))
            .background(c.copy(alpha = if (isClass) 0.06f else 0.15f))
            .then(
                if (isClass) Modifier.border(1.dp, c, RoundedCornerShape(IxnetraTheme.cornerRadius.md))
                else Modifier
            )
            .clickable(onClick = onClick)
            .padding(horizontal = IxnetraTheme.spacing.sm, vertical = IxnetraTheme.spacing.xs),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A session without a product falls back to "Clase", so a product named Yoga with 8 of 12
        // places taken reads "Yoga · 8/12".
        val name = when (item) {
            is CalendarItem.Resv -> item.reservation.displayName
            is CalendarItem.Cls -> (item.session.product?.name ?: "Clase") + " · " + item.session.enrolled + "/" + item.session.capacity
        }
        Text(name, style = MaterialTheme.typography.labelMedium, color = c, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (!compact) {
            // Missing reservation parts are dropped, so partySize 4 with no table gives "4 pers.",
            // and both missing gives an empty string.
            val sub = when (item) {
                is CalendarItem.Resv -> listOfNotNull(item.reservation.partySize?.let { "$it pers." }, item.reservation.table?.number?.let { "Mesa $it" }).joinToString(" · ")
                is CalendarItem.Cls -> item.session.assignedStaff?.displayName ?: ""
            }
            // A blank detail adds no second line.
            if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
