/*
 * Unlinks one customer from one order through the session's API, ignoring any failure.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Desvincula el cliente del pedido. Silencioso si falla. */
internal class RemoveCustomerCall(
    private val session: PaymentSession,
    private val order: TpvOrder,
    private val customer: Customer,
) {
    suspend operator fun invoke() {
        // Exceptions are caught and any returned value is dropped, so callers cannot tell whether
        // the removal succeeded.
        runCatching {
            session.api.removeCustomerFromOrder(
                session.venue.id, order.id, customer.id, session.token,
            )
        }
    }
}
