/*
 * Two private composables build the action area of detail dialogs: one for a reservation and one
 * for a class. The reservation content shows a status chip, then a row of buttons chosen by
 * status, then a fixed row of Reprogramar, Editar and Cancelar buttons. Every reservation button
 * is disabled while busy is true. The class content shows a single Inscribir button.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

@Composable
private fun reservationDetailDialogContent(
    r: Reservation,
    onConfirm: () -> Unit,
    busy: Boolean,
    onCheckIn: () -> Unit,
    onNoShow: () -> Unit,
    onComplete: () -> Unit,
    onReschedule: () -> Unit,
    onEdit: () -> Unit,
    onCancel: () -> Unit,
) {
    // Status is normalised so the comparisons below ignore case and a missing status
    val st = (r.status ?: "").uppercase()
    // The chip gets the raw status, while the button checks below use the normalised copy.
    StatusChip(r.status)
    Spacer(Modifier.height(IxnetraTheme.spacing.md))
    Row(
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // A PENDING status shows Confirmar, Check-in and No-show; CONFIRMED shows only Check-in
        // and No-show; CHECKED_IN shows only Completar. Any other status, such as COMPLETED,
        // leaves this row empty.
        if (st == "PENDING") {
            OutlinedButton(onClick = onConfirm, enabled = !busy) { Text("Confirmar") }
        }
        if (st == "PENDING" || st == "CONFIRMED") {
            OutlinedButton(onClick = onCheckIn, enabled = !busy) { Text("Check-in") }
            OutlinedButton(onClick = onNoShow, enabled = !busy) { Text("No-show") }
        }
        if (st == "CHECKED_IN") {
            OutlinedButton(onClick = onComplete, enabled = !busy) { Text("Completar") }
        }
    }
    Spacer(Modifier.height(IxnetraTheme.spacing.sm))
    Row(
        horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // This row is shown for every status.
        TextButton(onClick = onReschedule, enabled = !busy) { Text("Reprogramar") }
        TextButton(onClick = onEdit, enabled = !busy) { Text("Editar") }
        TextButton(onClick = onCancel, enabled = !busy) { Text("Cancelar") }
    }
}

@Composable
private fun classDetailDialogContent(
    onEnroll: () -> Unit,
    busy: Boolean,
    full: Boolean,
) {
    // The fourth argument is true only when the screen is not busy and the class is not full; for
    // example, busy false with full true passes false.
    PrimaryButton(
        "Inscribir",
        onEnroll,
        Modifier,
        !busy && !full,
        false,
        true,
    )
}
