/*
 * Holds an order, scope, session, bill and print status state so reprintComanda can be run later
 * from a plain no-argument callback.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class ReprintComandaAction(
    private val order: TpvOrder,
    private val scope: CoroutineScope,
    private val session: PaymentSession,
    private val bill: OpenBill,
    private val printStatus: MutableState<String?>
) : () -> Unit {
    override fun invoke() = reprintComanda(order, scope, session, bill, printStatus)
}
