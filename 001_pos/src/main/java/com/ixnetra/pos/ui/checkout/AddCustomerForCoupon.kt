/*
 * Attaches a customer to an order through the session's API on the IO dispatcher, and returns any
 * thrown exception inside the Result.
 */
package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** POST add-customer-to-order for the coupon.
 *  Network work runs on `Dispatchers.IO`. */
internal suspend fun addCustomerForCoupon(
    session: PaymentSession,
    orderId: String,
    customer: Customer,
): Result<ApiResult<Unit>> = withContext(Dispatchers.IO) {
    // A thrown exception becomes Result.failure instead of propagating to the caller.
    runCatching {
        session.api.addCustomerToOrder(session.venue.id, orderId, session.token, customerId = customer.id)
    }
}
