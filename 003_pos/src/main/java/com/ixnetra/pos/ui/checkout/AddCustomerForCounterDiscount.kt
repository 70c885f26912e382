package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import kotlinx.coroutines.CoroutineScope

/** Attach the picked customer to the order (best-effort). */
private suspend fun CoroutineScope.addCustomerForCounterDiscount(session: PaymentSession, orderId: String, customer: Customer): Result<ApiResult<Unit>> =
    runCatching { session.api.addCustomerToOrder(session.venue.id, orderId, session.token, customer.id) }
