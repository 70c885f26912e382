package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ApplyDiscountBody
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Attach the discount, carrying the refreshed [fresh] order version. */
internal class ApplyDiscountCall(
    private val session: PaymentSession,
    private val order: TpvOrder,
    private val tk: String,
    private val body: ApplyDiscountBody,
    private val fresh: TpvOrder,
) {
    /** Attaches the discount, carrying [fresh].version. */
    suspend fun execute(): ApiResult<TpvOrder> = session.api.applyDiscount(
        session.venue.id,
        order.id,
        tk,
        body.copy(expectedVersion = fresh.version),
    )
}
