package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import kotlinx.coroutines.CoroutineScope

/** Best-effort attach of the order's customer; null on failure. */
private suspend fun CoroutineScope.attachCustomerToParkedOrder(session: PaymentSession, orderId: String, cust: Customer): ApiResult<Unit>? =
    runCatching { session.api.addCustomerToOrder(session.venue.id, orderId, session.token, cust.id) }.getOrNull()
