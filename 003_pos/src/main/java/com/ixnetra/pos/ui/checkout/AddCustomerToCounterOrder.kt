package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer

/** Adjunta el [customer] elegido a la orden; los errores quedan en el [Result]. */
internal suspend fun addCustomerToCounterOrder(session: PaymentSession, orderId: String, customer: Customer): Result<ApiResult<Unit>> = runCatching {
    // Thrown exceptions become Result failures, and API-level errors stay inside the ApiResult
    // value.
    session.api.addCustomerToOrder(session.venue.id, orderId, session.token, customer.id)
}
