/*
 * Packages bill printing as a no-argument callback: invoking it forwards the session, order,
 * coroutine scope, print status state and assigned customer state to printBill.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class PrintBillAction(
    private val session: PaymentSession, private val order: TpvOrder,
    private val scope: CoroutineScope,
    private val printStatus: MutableState<String?>,
    private val assignedCustomer: MutableState<Customer?>
) : () -> Unit {
    /**
     * The order is fixed when the object is built, so a changed order needs a new instance to
     * print current data.
     */
    override fun invoke() = printBill(session, order, scope, printStatus, assignedCustomer)
}
