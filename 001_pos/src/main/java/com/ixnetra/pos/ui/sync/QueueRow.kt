/*
 * Renders one row of the offline payment queue from a PendingPayment. It shows a bold line with
 * the amount and time, a status line, an optional error line and up to two action buttons. The
 * caller chooses which buttons appear by passing or omitting each callback, and the single busy
 * flag disables both buttons at once.
 */
package com.ixnetra.pos.ui.sync

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.model.moneyCents
import com.ixnetra.pos.core.util.localDateTimeLabel
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

/**
 * Fila de la cola offline: monto, hora, estado, reintentos y último error. Cada acción dada
 * muestra su botón ("Reintentar" / "Descartar"), apagado mientras [busy].
 */
@Composable
fun QueueRow(
    payment: PendingPayment,
    busy: Boolean,
    onRetry: (() -> Unit)? = null,
    onDiscard: (() -> Unit)? = null,
) {
    // Only the exact status "FAILED" counts as an error, and every other status is labelled as
    // pending.
    val failed = payment.status == "FAILED"
    Row(
        Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            // The tip is added before formatting, so an amount of 1000 cents with a 150-cent tip
            // shows as 1150 cents.
            Text("${moneyCents(payment.amountCents + payment.tipCents)} · ${localDateTimeLabel(payment.createdAtMs)}", fontWeight = FontWeight.SemiBold)
            // The retry count is appended only when at least one retry happened, so a fresh entry
            // shows just its status.
            Text(
                (if (failed) "Con error" else "Pendiente") +
                    (if (payment.retryCount > 0) " · reintentos: ${payment.retryCount}" else ""),
                color = if (failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // When errorMessage is null no third line is drawn.
            payment.errorMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (onRetry != null) TextButton(onClick = onRetry, enabled = !busy) { Text("Reintentar") }
        if (onDiscard != null) TextButton(onClick = onDiscard, enabled = !busy) { Text("Descartar") }
    }
}
