package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TpvOrder

/** Fetch the full order. */
internal suspend fun fetchCounterDiscountOrder(session: PaymentSession, orderId: String): ApiResult<TpvOrder> =
    session.api.tpvOrder(session.venue.id, orderId, session.token)
