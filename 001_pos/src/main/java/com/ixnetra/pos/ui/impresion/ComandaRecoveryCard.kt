/*
 * Shows a floating card listing the comandas held in ComandaPrintCenter.pending, and lets the user
 * retry or discard each one. The card collects the pending list as Compose state and draws one
 * keyed row per entry. A row's retry button adds its id to retryingIds and calls center.retry
 * inside a coroutine launched from the card's scope. Its discard button stores the id in
 * confirmDismissId, which opens a dialog that calls center.dismiss only after confirmation.
 * failedStationsLabel turns each entry's failed targets into a per-station summary line.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PendingComanda
import com.ixnetra.pos.designsystem.components.IxnetraDialog
import com.ixnetra.pos.designsystem.components.PrimaryButton
import com.ixnetra.pos.designsystem.theme.IxnetraTheme

import kotlinx.coroutines.launch

/**
 * Card flotante en la esquina inferior-derecha que expone las comandas que NO se
 * pudieron imprimir, para que el usuario pueda:
 * - Ver cuántas comandas están pendientes.
 * - Reintentar el envío de cada comanda.
 * - Descartar las que ya no necesita reimprimir (con confirmación).
 *
 * Sólo se materializa cuando [ComandaPrintCenter.pending] tiene al menos una entrada.
 * Una vez que todos los pendientes se resuelven o se descartan, se desmonta.
 */
@Composable
fun ComandaRecoveryCard(
    center: ComandaPrintCenter,
    modifier: Modifier = Modifier,
) {
    // Every emission from center.pending recomposes the card, so rows appear and vanish as the
    // print center adds, resolves or dismisses entries.
    val pending by center.pending.collectAsState()
    // Returning before the remember calls drops confirmDismissId and retryingIds whenever the list
    // empties, so they start fresh when the card reappears.
    if (pending.isEmpty()) return

    // A non-null value is the id waiting for confirmation and is what makes the dialog below
    // appear; null means no dialog.
    var confirmDismissId by remember { mutableStateOf<String?>(null) }
    // Ids of the entries currently retrying; each row shows its own busy state.
    var retryingIds by remember { mutableStateOf(emptySet<String>()) }
    // The scope belongs to this composition, so a retry still running is cancelled if the card
    // leaves composition, including through the early return on an empty list.
    val scope = rememberCoroutineScope()

    // The Box fills the area the caller gives it, and BottomEnd alignment pins the card to that
    // area's lower-right corner.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(IxnetraTheme.spacing.lg),
        contentAlignment = Alignment.BottomEnd,
    ) {
        // The shadow and the surface use the same rounded shape so the shadow follows the card's
        // outline.
        Surface(
            modifier = Modifier
                .widthIn(min = 320.dp, max = 380.dp)
                .shadow(16.dp, RoundedCornerShape(IxnetraTheme.cornerRadius.xl)),
            shape = RoundedCornerShape(IxnetraTheme.cornerRadius.xl),
            color = MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Column(modifier = Modifier.padding(IxnetraTheme.spacing.lg)) {
                // Header con icono + título con la cantidad.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Warning,
                        contentDescription = null,
                        tint = IxnetraTheme.colors.warning,
                        modifier = Modifier.size(20.dp),
                    )
                    Spacer(Modifier.width(IxnetraTheme.spacing.sm))
                    // For example, a size of 1 reads "1 comanda sin imprimir" and a size of 3
                    // reads "3 comandas sin imprimir"; weight(1f) gives the text the width left
                    // after the icon.
                    Text(
                        text = if (pending.size == 1) "1 comanda sin imprimir"
                        else "${pending.size} comandas sin imprimir",
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                }

                Spacer(Modifier.height(IxnetraTheme.spacing.sm))

                // Lista scrollable de comandas pendientes. Cada fila es una comanda
                // con su lista de targets fallidos + acciones por-comanda.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 320.dp),
                ) {
                    // Keying by id keeps each row tied to its comanda when other entries are
                    // removed, and ids must be unique within the list.
                    items(items = pending, key = { it.id }) { entry ->
                        ComandaRecoveryRow(
                            entry = entry,
                            busy = entry.id in retryingIds,
                            onRetry = {
                                retryingIds = retryingIds + entry.id
                                scope.launch {
                                    // The id was added to retryingIds before this launch, so the
                                    // row turns busy at once and a second tap cannot start a
                                    // parallel retry of the same entry.
                                    center.retry(entry.id)
                                    // This reads retryingIds at completion time, so ids of other
                                    // rows that started retrying meanwhile are kept.
                                    retryingIds = retryingIds - entry.id
                                }
                            },
                            onDismiss = { confirmDismissId = entry.id },
                        )
                    }
                }
            }
        }
    }

    // Closing the dialog without confirming only clears the id; confirming dismisses the entry
    // first and then clears the id.
    confirmDismissId?.let { id ->
        IxnetraDialog(
            title = "¿Descartar comanda?",
            onDismiss = { confirmDismissId = null },
            subtitle = "Esta comanda no se imprimirá. Esta acción no se puede deshacer.",
            actions = {
                PrimaryButton(
                    text = "Descartar",
                    onClick = {
                        center.dismiss(id)
                        confirmDismissId = null
                    },
                    destructive = true,
                )
            },
        )
    }
}

/**
 * The row holds no state of its own: the busy flag and both actions come from the card, which owns
 * retryingIds and confirmDismissId.
 */
@Composable
private fun ComandaRecoveryRow(
    entry: PendingComanda,
    busy: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Sólo se puede reintentar si al menos un target fallido tiene impresora configurada.
    val hasPrinters = entry.failedTargets.any { it.printerConfig != null }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = IxnetraTheme.spacing.sm)) {
        // An entry with a null orderNumber shows the fixed fallback title instead of a number.
        Text(
            text = entry.orderNumber?.let { "Orden $it" } ?: "Orden sin folio",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.xxs))
        Text(
            text = failedStationsLabel(entry),
            style = MaterialTheme.typography.bodyMedium,
            color = IxnetraTheme.colors.warning,
        )
        Spacer(Modifier.height(IxnetraTheme.spacing.xs))
        Row(horizontalArrangement = Arrangement.spacedBy(IxnetraTheme.spacing.sm)) {
            // The button is enabled only when the row is not busy and at least one failed target
            // has a printer configured.
            OutlinedButton(
                onClick = onRetry,
                enabled = !busy && hasPrinters,
                shape = RoundedCornerShape(IxnetraTheme.cornerRadius.button),
            ) {
                Text(
                    text = when {
                        // Busy is checked first, so a row that is retrying shows this text even
                        // when it has printers.
                        busy -> "Reintentando…"
                        // When the row is not busy and no failed target has a printerConfig, the
                        // label falls through to "Sin impresora" and the button stays disabled.
                        hasPrinters -> "Reintentar"
                        else -> "Sin impresora"
                    },
                )
            }
            // Discarding is blocked while a retry for this entry is in flight.
            TextButton(
                onClick = onDismiss,
                enabled = !busy,
            ) {
                Text(text = "Descartar")
            }
        }
    }
}

/**
 * Groups failed targets by station label, mapping blank labels to "Impresora local", and counts
 * each group; groups keep the order in which their labels first appear. For example, labels
 * Cocina, Barra, Cocina and a blank one give "Cocina ×2, Barra, Impresora local". An entry with no
 * failed targets yields an empty string.
 */
private fun failedStationsLabel(entry: PendingComanda): String =
    entry.failedTargets
        .groupingBy { it.stationLabel.ifBlank { "Impresora local" } }
        .eachCount()
        .entries
        .joinToString(", ") { (label, count) ->
            if (count > 1) "$label ×$count" else label
        }
