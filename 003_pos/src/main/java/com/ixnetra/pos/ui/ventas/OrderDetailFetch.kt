/*
 * Fetches one order's detail through the session's API client.
 */
package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.OrderDetail
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Uses the session's venue id and token; exceptions from the call are not caught here.
 */
suspend fun fetchOrderDetail(session: PaymentSession, order: OrderSummary): ApiResult<OrderDetail> =
    session.api.orderDetail(session.venue.id, order.id, session.token)
