/*
 * Builds one lazy-list row per index. It casts the element to a pending payment, draws its queue
 * row with the shared busy flag and a discard callback, then adds a divider.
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

private class ItemsDefaultItemContent(private val items: List<Any?>, private val scope: CoroutineScope, private val sync: SyncManager, private val busy: MutableState<Boolean>, private val reloadKey: MutableState<Int>) : @Composable() LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if the list holds any other type.
        val p = items[index] as PendingPayment
        // Remembering the callback keyed on scope, sync and payment keeps one instance across
        // recompositions until a key changes.
        QueueRow(p, busy.value, remember(scope, sync, p) { DiscardPaymentClick(scope, sync, p, busy, reloadKey) })
        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainer)
    }
}
