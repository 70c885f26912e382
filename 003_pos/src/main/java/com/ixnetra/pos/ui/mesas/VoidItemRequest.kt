/*
 * Asks the session's API to void items of an order within the session's venue, passing tk and body
 * unchanged.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.VoidItemsBody
import com.ixnetra.pos.ui.checkout.PaymentSession

private suspend fun voidItemRequest(session: PaymentSession, order: TpvOrder, tk: String,
    body: VoidItemsBody) =
    session.api.voidOrderItems(session.venue.id, order.id, tk, body)
