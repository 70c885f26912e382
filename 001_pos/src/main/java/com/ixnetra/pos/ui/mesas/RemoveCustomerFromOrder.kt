package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Best-effort backend call that removes [customer] from [order].
 *
 * It never throws: any failure is swallowed by `runCatching`.
 */
internal suspend fun removeCustomerFromOrder(
    session: PaymentSession,
    order: TpvOrder,
    customer: Customer
) {
    // Callers get no signal of success or failure, so they cannot assume the customer was actually
    // removed.
    runCatching {
        session.api.removeCustomerFromOrder(
            session.venue.id,
            order.id,
            customer.id,
            session.token
        )
    }
    // Failure swallowed; the result is not used.
}
