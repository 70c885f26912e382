/*
 * Wraps a discard of one pending payment as a no-argument callback. Each call launches the
 * suspending discard in the given scope and returns at once, so the caller never suspends.
 */
package com.ixnetra.pos.ui.sync

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.sync.SyncManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DiscardPaymentClick(private val scope: CoroutineScope, private val sync: SyncManager, private val p: PendingPayment, private val busy: MutableState<Boolean>, private val reloadKey: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            DiscardPaymentAction(sync, p, busy, reloadKey).run()
        }
    }
}
