package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Vincula un cliente a la orden. */
suspend fun addCustomerCall(session: PaymentSession, order: TpvOrder, customer: Customer) =
    session.api.addCustomerToOrder(session.venue.id, order.id, session.token, customer.id)
