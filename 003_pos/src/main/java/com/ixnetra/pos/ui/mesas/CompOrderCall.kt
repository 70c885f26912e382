package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.CompItemsBody
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Cortesía sobre la orden completa. */
suspend fun compOrderCall(session: PaymentSession, order: TpvOrder, tk: String, body: CompItemsBody) = session.api.compOrder(session.venue.id, order.id, tk, body)
