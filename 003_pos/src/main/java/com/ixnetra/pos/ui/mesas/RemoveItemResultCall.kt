package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Borra una línea usando la versión actual del pedido. Devuelve el resultado crudo. */
internal class RemoveItemResultCall(
    private val session: PaymentSession,
    private val order: TpvOrder,
    private val itemId: String,
) {
    /**
     * This uses the version carried by order itself, so it is only as current as when order was
     * read.
     */
    suspend operator fun invoke(): ApiResult<TpvOrder> =
        session.api.deleteOrderItem(
            session.venue.id, order.id, itemId, order.version, session.token,
        )
}
