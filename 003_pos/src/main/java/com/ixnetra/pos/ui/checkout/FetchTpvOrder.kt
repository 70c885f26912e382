package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TpvOrder

/** Loads the redeem order. */
private suspend fun fetchTpvOrder(
    session: PaymentSession,
    ctx: CounterRedeemCtx,
): ApiResult<TpvOrder> =
    session.api.tpvOrder(session.venue.id, ctx.orderId, session.token)
