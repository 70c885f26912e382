/*
 * Sends a void-items request whose expectedVersion comes from fresh's version rather than from
 * body.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.core.model.VoidItemsBody
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun voidItemWithVersion(session: PaymentSession, order: TpvOrder, tk: String,
    body: VoidItemsBody, fresh: TpvOrder) =
    session.api.voidOrderItems(session.venue.id, order.id, tk, body.copy(expectedVersion = fresh.version))
