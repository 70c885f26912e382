/*
 * Captures the scope, busy and status flags, session, typed quantities and count holder so start
 * can run as a no-argument () -> Unit action.
 */
package com.ixnetra.pos.ui.inventario

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.CoroutineScope

internal class StartAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val session: PaymentSession,
    private val typed: SnapshotStateMap<String, String>,
    private val count: MutableState<StockCount>,
) : () -> Unit {
    /**
     * Each call forwards the same state holders, so start works on the live Compose state rather
     * than a copy.
     */
    override fun invoke() {
        start(scope, busy, status, session, typed, count)
    }
}
