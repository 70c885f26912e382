/*
 * Bundles the coroutine scope, Compose state holders, callbacks and session that confirm needs
 * into one object usable as a plain () -> Unit action.
 */
package com.ixnetra.pos.ui.inventario

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.ui.checkout.PaymentSession

import kotlinx.coroutines.CoroutineScope

internal class ConfirmAction(
    private val scope: CoroutineScope,
    private val count: MutableState<StockCount>,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val onConfirmed: () -> Unit,
    private val onClose: () -> Unit,
    private val session: PaymentSession,
    private val typed: SnapshotStateMap<String, String>,
) : () -> Unit {
    /**
     * Passes the MutableState holders themselves rather than their values, so confirm sees
     * whatever they hold when this runs.
     */
    override fun invoke() {
        confirm(scope, count, busy, status, onConfirmed, onClose, session, typed)
    }
}
