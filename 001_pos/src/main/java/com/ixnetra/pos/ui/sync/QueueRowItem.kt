/*
 * Builds the item-content lambda for a lazy list of pending payments. Each index is looked up in
 * items and drawn as a QueueRow followed by a divider. The retry handler is remembered per scope,
 * sync manager and payment. It runs a RetryPaymentAction that shares the busy and reloadKey
 * states.
 */
package com.ixnetra.pos.ui.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

fun QueueRowItem(
    items: List<PendingPayment>,
    scope: CoroutineScope,
    sync: SyncManager,
    busy: MutableState<Boolean>,
    reloadKey: MutableState<Int>,
): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        val p = items[index]
        QueueRow(
            payment = p,
            busy = busy.value,
            onRetry = remember(scope, sync, p) {
                {
                    // A fresh action is built and invoked immediately on each retry tap.
                    RetryPaymentAction(
                        scope = scope,
                        sync = sync,
                        p = p,
                        busy = busy,
                        reloadKey = reloadKey,
                    ).invoke()
                }
            },
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainer)
    }
