/*
 * Makes the same add-customer call as the coupon variant, on IO, with exceptions captured in the
 * Result.
 */
package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** POST add-customer-to-order for the discount. Network work on IO. */
internal suspend fun addCustomerForDiscount(
    session: PaymentSession,
    orderId: String,
    customer: Customer,
): Result<ApiResult<Unit>> = withContext(Dispatchers.IO) {
    runCatching {
        // Only the customer's id is sent; the venue id and token come from the session.
        session.api.addCustomerToOrder(session.venue.id, orderId, session.token, customerId = customer.id)
    }
}
