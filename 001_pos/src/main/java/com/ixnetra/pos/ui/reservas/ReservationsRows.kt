/*
 * Turns reservation, waitlist and class-session data into Compose rows and cards for the
 * reservations screen. statusLabel matches a status case-insensitively, turns null or empty into
 * "Sin estado" and returns any status it doesn't know exactly as given. StatusChip pairs that
 * label with colors from reservationStatusAccent. WaitlistRow and ClassSessionCard keep no state
 * of their own: they draw what they receive and pass every button press back through callbacks,
 * with each button disabled while busy is true.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.WaitlistEntry
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.components.Pill
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/** Etiqueta en español del estado de una reserva o clase. */
fun statusLabel(status: String?): String = when ((status ?: "").uppercase()) {
    "PENDING" -> "Pendiente"
    "CONFIRMED" -> "Confirmada"
    "CHECKED_IN" -> "Llegó"
    "COMPLETED" -> "Completada"
    "NO_SHOW" -> "No llegó"
    "CANCELLED" -> "Cancelada"
    "SCHEDULED" -> "Programada"
    "" -> "Sin estado"
    else -> status!!
}

/** Píldora del estado, con los colores de su bloque en el calendario. */
@Composable
fun StatusChip(status: String?) {
    // Label and colors both come from the same raw status, so the chip's text and tint always
    // describe the same value.
    val accent = reservationStatusAccent(status)
    Pill(statusLabel(status), containerColor = accent.tint, contentColor = accent.onTint)
}

/** Fila de la lista de espera: quién, cuántos, a qué hora, y sus dos acciones. */
@Composable
fun WaitlistRow(e: WaitlistEntry, busy: Boolean, onPromote: () -> Unit, onCancelEntry: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
    ) {
        // A missing position shows a dash, so the row still begins with a number column, e.g. "3."
        // or "–.".
        Text("${e.position ?: "–"}.", style = MaterialTheme.typography.bodySmall)
        // weight(1f) gives this column all the width left after the position and the two buttons,
        // so long names wrap here instead of pushing the buttons off the row.
        Column(Modifier.weight(1f)) {
            Text(e.displayName, fontWeight = FontWeight.SemiBold)
            // Only the parts that are present are joined with " · ". For example, partySize 4, a
            // desiredStartAt that parses, a blank phone and null notes give "4 pers. · <date
            // label>". A start for which parseIsoMillis returns null is left out, and blank phone
            // or notes are dropped by takeIf.
            val detail = listOfNotNull(
                e.partySize?.let { "$it pers." },
                parseIsoMillis(e.desiredStartAt)?.let { localDateTimeLabel(it) },
                e.phone.takeIf { it.isNotBlank() },
                e.notes?.takeIf { it.isNotBlank() },
            ).joinToString(" · ")
            // When every part is missing, the joined string is empty and no detail line is drawn,
            // so the name stands alone.
            if (detail.isNotBlank()) Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        // Both actions turn off together while busy, so no second press reaches the caller until
        // the running request finishes.
        OutlinedButton(onClick = onPromote, enabled = !busy) { Text("Promover") }
        TextButton(onClick = onCancelEntry, enabled = !busy) { Text("Quitar", color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Tarjeta de una sesión de la vista Clases: horario, cupo e inscritos con sus acciones. Con la
 * clase llena, "Inscribir" pasa a "Lista de espera".
 */
@Composable
fun ClassSessionCard(
    cls: ClassSession,
    busy: Boolean,
    canManage: Boolean,
    onEnroll: () -> Unit,
    onCancel: () -> Unit,
    onCheckInAttendee: (String) -> Unit,
    onNoShowAttendee: (String) -> Unit,
    onEdit: () -> Unit,
    onRemoveAttendee: (String) -> Unit,
) {
    // The status is compared in upper case, so "cancelled" also counts, and a null status counts
    // as not cancelled.
    val cancelled = (cls.status ?: "").uppercase() == "CANCELLED"
    Surface(
        shape = RoundedCornerShape(IxnetraTheme.cornerRadius.lg),
        color = MaterialTheme.colorScheme.surfaceContainer,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(IxnetraTheme.spacing.md)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                Column(Modifier.weight(1f)) {
                    Text(cls.product?.name ?: "Clase", fontWeight = FontWeight.SemiBold)
                    // The enrolled/capacity part is always present, even when the start time or
                    // staff name is missing, e.g. "8/10 inscritos".
                    Text(
                        listOfNotNull(
                            parseIsoMillis(cls.startsAt)?.let { localDateTimeLabel(it) },
                            cls.assignedStaff?.displayName?.takeIf { it.isNotBlank() },
                            "${cls.enrolled}/${cls.capacity} inscritos",
                        ).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // A cancelled session shows its status chip in place of the enroll button, so
                // nothing can be added to it from here.
                if (cancelled) {
                    StatusChip(cls.status)
                } else {
                    // Only the label changes when available is zero or below. The same onEnroll is
                    // called either way, and the caller decides whether to enroll or add to the
                    // waitlist.
                    OutlinedButton(onClick = onEnroll, enabled = !busy) { Text(if (cls.available <= 0) "Lista de espera" else "Inscribir") }
                }
            }
            cls.reservations.forEach { r ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // A null partySize counts as 1, and the count is shown only above 1. For
                    // example, partySize 3 renders "• <name> (3)" and partySize 1 renders just "•
                    // <name>".
                    val party = (r.partySize ?: 1).let { if (it > 1) " ($it)" else "" }
                    Text("• ${r.displayName}$party", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    // Attendees that attendeeIsPending accepts get three actions, each called with
                    // the reservation id. Every other attendee gets only a status chip.
                    if (attendeeIsPending(r.status)) {
                        TextButton(onClick = { onCheckInAttendee(r.id) }, enabled = !busy) { Text("Entró") }
                        TextButton(onClick = { onNoShowAttendee(r.id) }, enabled = !busy) { Text("No asistió") }
                        TextButton(onClick = { onRemoveAttendee(r.id) }, enabled = !busy) { Text("Quitar", color = MaterialTheme.colorScheme.error) }
                    } else {
                        StatusChip(r.status)
                    }
                }
            }
            // Edit and cancel appear only for users who can manage, and never on a session that is
            // already cancelled.
            if (canManage && !cancelled) {
                Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
                    TextButton(onClick = onEdit, enabled = !busy) { Text("Editar clase") }
                    TextButton(onClick = onCancel, enabled = !busy) { Text("Cancelar clase", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
}
