package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import kotlinx.coroutines.CoroutineScope

/** Best-effort customer attach for a counter redeem; null on failure. */
private suspend fun CoroutineScope.attachCustomerForCounterRedeem(session: PaymentSession, orderId: String, cust: Customer): ApiResult<Unit>? =
    runCatching { session.api.addCustomerToOrder(session.venue.id, orderId, session.token, cust.id) }.getOrNull()
