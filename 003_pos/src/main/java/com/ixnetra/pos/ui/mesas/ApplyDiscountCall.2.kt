package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.ApplyDiscountBody
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Aplica un descuento a la orden. */
suspend fun applyDiscountCall(session: PaymentSession, order: TpvOrder, tk: String, body: ApplyDiscountBody) = session.api.applyDiscount(session.venue.id, order.id, tk, body)
