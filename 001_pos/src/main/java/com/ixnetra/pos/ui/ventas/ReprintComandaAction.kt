/*
 * Bundles the scope, order detail, payment session and status holder into a no-argument callback
 * that runs a comanda reprint when invoked.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.OrderDetail
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class ReprintComandaAction(
    private val scope: CoroutineScope,
    private val detail: MutableState<OrderDetail?>,
    private val session: PaymentSession,
    private val status: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Passes the MutableState holders themselves, not their current values.
        reprintComanda(scope, detail, session, status)
    }
}
