/*
 * Shows the offline payment queue in a full-screen modal, split into pending and failed entries,
 * with actions to sync now, retry the failed ones and discard a single failed payment. The list
 * comes from SyncManager.all() and is kept in local state. Every action receives the same two
 * states, busy and reloadKey. The buttons read busy to disable themselves, and any change to
 * reloadKey or to the manager's counters and syncing flag reads the list again.
 */
package com.ixnetra.pos.ui.sync

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.designsystem.components.IxnetraFullScreenModal
import kotlinx.coroutines.launch

/**
 * Panel de la cola de cobros offline: los pendientes (con "Reintentar") y los rechazados (con
 * "Descartar"), "Sincronizar ahora" y "Reintentar fallidos".
 */
@Composable
fun SyncPanel(sync: SyncManager, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The panel passes this one flag to every action and disables its own buttons while it is
    // true.
    val busy = remember { mutableStateOf(false) }
    // This counter exists only as a key of the LaunchedEffect below, so changing its value forces
    // the list to be read again.
    val reloadKey = remember { mutableStateOf(0) }
    var items by remember { mutableStateOf<List<PendingPayment>>(emptyList()) }
    // Se relee tras cada acción y cuando el loop del shell cambia los contadores.
    LaunchedEffect(reloadKey.value, sync.pendingCount, sync.failedCount, sync.syncing) { items = sync.all() }
    // Anything not marked "FAILED" falls into pending, the same split QueueRow uses for its
    // labels.
    val pending = items.filter { it.status != "FAILED" }
    val failed = items.filter { it.status == "FAILED" }
    IxnetraFullScreenModal(
        title = "Sincronización",
        onDismiss = onClose,
        primaryActionText = "Sincronizar ahora",
        onPrimaryAction = { scope.launch { SyncNowAction(sync, busy, reloadKey).run() } },
        primaryActionEnabled = !busy.value,
    ) {
        Column {
            Text(
                if (items.isEmpty()) "No hay cobros en cola." else "${pending.size} pendientes · ${failed.size} con error",
                style = MaterialTheme.typography.bodyMedium,
            )
            if (failed.isNotEmpty()) {
                TextButton(onClick = { scope.launch { RetryFailedAction(sync, busy, reloadKey).run() } }, enabled = !busy.value) {
                    Text("Reintentar fallidos")
                }
            }
            LazyColumn {
                items(pending.size, itemContent = QueueRowItem(pending, scope, sync, busy, reloadKey))
                items(failed.size) { index ->
                    val p = failed[index]
                    // Failed rows get only a discard action, and the handler is remembered per
                    // payment, scope and manager so it is not rebuilt on every recomposition.
                    QueueRow(p, busy.value, onDiscard = remember(scope, sync, p) { DiscardPaymentClick(scope, sync, p, busy, reloadKey) })
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainer)
                }
            }
        }
    }
}
