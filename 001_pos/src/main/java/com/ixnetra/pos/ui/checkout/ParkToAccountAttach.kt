/*
 * Attaches a customer to an order through the session's API, passing the session's venue id and
 * token along with the order and customer ids.
 */
package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer

suspend fun parkToAccountAttach(
    session: PaymentSession,
    orderId: String,
    customer: Customer
): ApiResult<Unit>? = try {
    session.api.addCustomerToOrder(session.venue.id, orderId, session.token, customer.id)
} catch (_: Throwable) {
    // Any failure yields null instead of propagating.
    null
}
