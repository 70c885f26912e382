package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Borra una línea usando la versión del pedido recién leído. Devuelve el resultado crudo. */
internal class RemoveItemCall(
    private val session: PaymentSession,
    private val order: TpvOrder,
    private val itemId: String,
    private val fresh: TpvOrder,
) {
    /**
     * The version comes from fresh while the ids come from order, so both must describe the same
     * order.
     */
    suspend operator fun invoke(): ApiResult<TpvOrder> =
        session.api.deleteOrderItem(
            session.venue.id, order.id, itemId, fresh.version, session.token,
        )
}
