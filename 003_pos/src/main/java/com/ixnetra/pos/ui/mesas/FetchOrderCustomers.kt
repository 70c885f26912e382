package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** GET the order-scoped customer list. */
internal class FetchOrderCustomers(
    private val session: PaymentSession,
    private val order: TpvOrder,
) {
    /** Fetches the order's customers. */
    suspend fun execute(): ApiResult<List<Customer>> =
        session.api.getOrderCustomers(session.venue.id, order.id, session.token)
}
