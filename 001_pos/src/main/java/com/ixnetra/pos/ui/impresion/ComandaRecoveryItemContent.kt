/*
 * Draws the recovery-list row for the pending comanda at a given index and wires its actions to
 * shared state. Retry stores the item's id in retryingId, which marks that row busy, runs
 * center.retry in the given scope and then clears retryingId. Discard only records the id in
 * confirmDismissId and leaves confirmation to whatever observes that state.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.PendingComanda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Renders one pending comanda row, followed by a divider, in the recovery list. */
internal class ComandaRecoveryItemContent(
    private val items: List<PendingComanda>,
    private val coroutineScope: CoroutineScope,
    private val center: ComandaPrintCenter,
    private val retryingId: MutableState<String?>,
    private val confirmDismissId: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        val id = item.id
        val busy = retryingId.value == id
        val onRetry = remember(item, coroutineScope, center) {
            {
                retryingId.value = id
                coroutineScope.launch {
                    center.retry(id)
                    retryingId.value = null
                }
                // Makes the lambda return Unit instead of the Job that launch returns.
                Unit
            }
        }
        // Keyed on the item, so a new row gets a lambda with its own id.
        val onDismiss = remember(item) { { confirmDismissId.value = id } }
        ComandaRecoveryRow(
            item = item,
            busy = busy,
            onRetry = onRetry,
            onDiscard = onDismiss,
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
