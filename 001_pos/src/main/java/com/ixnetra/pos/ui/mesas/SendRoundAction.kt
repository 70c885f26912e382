/*
 * Turns sending the current round into a no-argument callback: invoking it hands the
 * CartController, scope, sending flag, panel error state, order, session, bill and order-change
 * callback to sendRound.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.CartController
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class SendRoundAction(
    private val round: CartController,
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val panelError: MutableState<String?>,
    private val order: TpvOrder,
    private val session: PaymentSession,
    private val bill: OpenBill,
    private val onOrderChanged: (TpvOrder) -> Unit
) : () -> Unit {
    /**
     * Order and bill are fixed at construction, so an instance kept across order updates still
     * sends against the order it was built with.
     */
    override fun invoke() = sendRound(
        round, scope, sending, panelError, order, session, bill, onOrderChanged
    )
}
