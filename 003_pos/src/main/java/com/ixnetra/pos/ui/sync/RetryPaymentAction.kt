package com.ixnetra.pos.ui.sync

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.sync.SyncManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reintenta un cobro de la cola: lo deja PENDING sin error y corre un sync. */
internal class RetryPaymentAction(private val scope: CoroutineScope, private val sync: SyncManager, private val p: PendingPayment, private val busy: MutableState<Boolean>, private val reloadKey: MutableState<Int>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            sync.enqueue(p.copy(status = "PENDING", errorMessage = null))
            sync.syncNow()
            reloadKey.value++
            busy.value = false
        }
    }
}
