/*
 * Sets busy, discards one pending payment by its id through the sync manager, then increments the
 * reload counter and clears busy.
 */
package com.ixnetra.pos.ui.sync

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.sync.SyncManager

internal class DiscardPaymentAction(private val sync: SyncManager, private val p: PendingPayment, private val busy: MutableState<Boolean>, private val reloadKey: MutableState<Int>) {
    suspend fun run() {
        busy.value = true
        sync.discard(p.id)
        reloadKey.value++
        busy.value = false
    }
}
