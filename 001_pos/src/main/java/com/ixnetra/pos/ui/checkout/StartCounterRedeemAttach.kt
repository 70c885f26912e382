/*
 * Adds the customer's id to the given order through the session's API, using its venue id and
 * token.
 */
package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer

suspend fun startCounterRedeemAttach(
    session: PaymentSession,
    orderId: String,
    customer: Customer
): ApiResult<Unit>? = try {
    session.api.addCustomerToOrder(session.venue.id, orderId, session.token, customer.id)
} catch (_: Throwable) {
    // Any thrown failure gives a null result instead of an exception.
    null
}
