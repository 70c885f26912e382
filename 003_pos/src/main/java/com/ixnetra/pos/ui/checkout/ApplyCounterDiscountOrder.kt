package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ApplyDiscountBody
import com.ixnetra.pos.core.model.TpvOrder

/** Apply the chosen discount to the order. */
internal suspend fun applyCounterDiscountOrder(session: PaymentSession, orderId: String, tk: String, body: ApplyDiscountBody): ApiResult<TpvOrder> =
    session.api.applyDiscount(session.venue.id, orderId, tk, body)
