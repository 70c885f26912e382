/*
 * Reloads orders by delegating wholly to loadOrders, so clearing and error handling match the
 * first load.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun reloadOrders(
    error: MutableState<String?>,
    session: PaymentSession,
    orders: MutableState<List<OrderSummary>>,
) {
    loadOrders(error, session, orders)
}
