/*
 * Wraps a call to clearAndClose as a no-argument function object that captures the coroutine
 * scope, panel error state, close callback, payment session and bill.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class ClearAndCloseAction(
    private val scope: CoroutineScope,
    private val panelError: MutableState<String?>,
    private val onClosed: () -> Unit,
    private val session: PaymentSession,
    private val bill: OpenBill
) : () -> Unit {
    override fun invoke() = clearAndClose(scope, panelError, onClosed, session, bill)
}
