/*
 * Lays out a class session's reservations and the session-level management buttons. Each attendee
 * action passes the reservation's id to its callback, and the busy flag disables every button at
 * once.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.designsystem.theme.IxnetraTheme
import java.util.Locale

// Shows the content of the class detail dialog: the list of
// reservations with their attendee actions, and the edit and cancel buttons.
@Composable
private fun ClassDetailDialogContent(
    cls: ClassSession,
    canManage: Boolean,
    onCheckInAttendee: (String) -> Unit,
    busy: Boolean,
    onNoShowAttendee: (String) -> Unit,
    onRemoveAttendee: (String) -> Unit,
    onEdit: () -> Unit,
    onCancelSession: () -> Unit,
) {
    // Reservations (students)
    if (cls.reservations.isEmpty()) {
        // With no reservations only this placeholder shows, but the edit and cancel row below can
        // still appear.
        Text(
            "Sin inscritos aún.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
        cls.reservations.forEach { r ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null party size counts as one person. The count is shown only above one, so
                // partySize 3 renders "• name (3)", while 1 or null shows the bare name.
                val partySize = r.partySize ?: 1
                val party = if (partySize > 1) " ($partySize)" else ""
                Text(
                    "• ${r.displayName}$party",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Only reservations that attendeeIsPending accepts get the three action buttons;
                // every other status is shown read-only as a chip.
                if (attendeeIsPending(r.status)) {
                    // Disabling on busy keeps repeated taps from firing a second action while one
                    // is still in progress.
                    TextButton(onClick = { onCheckInAttendee(r.id) }, enabled = !busy) { Text("Asistió") }
                    TextButton(onClick = { onNoShowAttendee(r.id) }, enabled = !busy) { Text("No-show") }
                    TextButton(onClick = { onRemoveAttendee(r.id) }, enabled = !busy) {
                        Text("Quitar", color = MaterialTheme.colorScheme.error)
                    }
                } else {
                    StatusChip(r.status)
                }
            }
        }
    }
    // A null status becomes an empty string, so it never counts as cancelled. Locale.ROOT keeps
    // the uppercase comparison independent of the device language, so "cancelled" also matches.
    if (canManage && (cls.status ?: "").uppercase(Locale.ROOT) != "CANCELLED") {
        Spacer(Modifier.height(IxnetraTheme.spacing.sm))
        Row(
            horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(onClick = onEdit, enabled = !busy) { Text("Editar clase") }
            TextButton(onClick = onCancelSession, enabled = !busy) {
                Text("Cancelar clase completa", color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
