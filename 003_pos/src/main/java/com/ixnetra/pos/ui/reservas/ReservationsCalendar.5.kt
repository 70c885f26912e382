/*
 * Two Compose dialogs show a reservation or a class session through IxnetraDialog, turning the ISO
 * start time into a local label and joining the known details with " · " as the message. Every
 * callback and the busy flag pass straight through, so the caller owns each state change.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.Composable
import com.ixnetra.pos.core.model.ClassSession
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.core.util.parseIsoMillis
import com.ixnetra.pos.designsystem.components.IxnetraDialog

// The reservation and class detail dialogs build their header text from the
// date, party or staff details and hand their body content to composables
// declared elsewhere in this file.
@Composable
fun ReservationDetailDialog(
    r: Reservation,
    busy: Boolean,
    onConfirm: () -> Unit,
    onCheckIn: () -> Unit,
    onComplete: () -> Unit,
    onNoShow: () -> Unit,
    onReschedule: () -> Unit,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit,
) {
    // When parseIsoMillis yields null, the label falls back to "Sin hora".
    val time = parseIsoMillis(r.startsAt)?.let(::localDateTimeLabel) ?: "Sin hora"
    // A missing party size or table and a blank phone are dropped, so 2 people at table 4 with no
    // phone give "2 pers. · Mesa 4".
    val sub = listOfNotNull(
        r.partySize?.let { "$it pers." },
        r.table?.number?.let { "Mesa $it" },
        r.phone.takeIf { it.isNotBlank() },
    ).joinToString(" · ")
    // The blank filter stops an empty sub from leaving a trailing separator after the time.
    IxnetraDialog(
        title = r.displayName,
        onDismiss = onDismiss,
        message = listOf(time, sub).filter { it.isNotBlank() }.joinToString(" · "),
    ) {
        ReservationDetailActions(r, onConfirm, busy, onCheckIn, onNoShow, onComplete, onReschedule, onEdit, onCancel)
    }
}

@Composable
fun ClassDetailDialog(
    cls: ClassSession,
    busy: Boolean,
    canManage: Boolean,
    onEnroll: () -> Unit,
    onRemoveAttendee: (String) -> Unit,
    onCheckInAttendee: (String) -> Unit,
    onNoShowAttendee: (String) -> Unit,
    onEdit: () -> Unit,
    onCancelSession: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Zero or negative availability counts as full and is handed to the enroll action.
    val full = cls.available <= 0
    // Here a missing start time or staff is simply left out, while the count, such as "8/10
    // inscritos", always appears.
    IxnetraDialog(
        title = cls.product?.name ?: "Clase",
        onDismiss = onDismiss,
        message = listOfNotNull(
            parseIsoMillis(cls.startsAt)?.let(::localDateTimeLabel),
            cls.assignedStaff?.displayName,
            "${cls.enrolled}/${cls.capacity} inscritos",
        ).joinToString(" · "),
        actions = { ClassEnrollAction(onEnroll, busy, full) },
    ) {
        ClassAttendeeSection(cls, canManage, onCheckInAttendee, busy, onNoShowAttendee, onRemoveAttendee, onEdit, onCancelSession)
    }
}
