package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.OrdersListRes
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Orders of the session's venue, using the API's default paging arguments. */
suspend fun fetchOrders(session: PaymentSession): ApiResult<OrdersListRes> =
    session.api.listOrders(session.venue.id, session.token)
