/*
 * Loads orders into Compose state: success replaces the list, failure sets a display message.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun loadOrders(
    error: MutableState<String?>,
    session: PaymentSession,
    orders: MutableState<List<OrderSummary>>,
) {
    // Cleared first so a stale message never survives a success; failure keeps the prior list.
    error.value = null
    when (val r = session.ordersRepository.listOrders(sessionId = session?.cashPointId)) {
        is ApiResult.Success -> orders.value = r.value
        is ApiResult.Failure -> error.value = r.cause.toDisplayMessage()
    }
}
