package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TpvOrder

/**
 * Fetches the order backing [ctx] and returns the raw ApiResult.
 */
internal suspend fun loadTpvOrder(
    session: PaymentSession,
    ctx: CounterRedeemCtx
): ApiResult<TpvOrder> = session.api.tpvOrder(session.venue.id, ctx.orderId, session.token)
