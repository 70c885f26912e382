package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Applies a coupon code to the order. */
internal class ApplyCouponCall(
    private val session: PaymentSession,
    private val order: TpvOrder,
    private val tk: String,
    private val code: String,
) {
    /** Applies [code] server-side (trimmed). */
    suspend fun execute(): ApiResult<Unit> = session.api.applyCoupon(session.venue.id, order.id, tk, code.trim())
}
