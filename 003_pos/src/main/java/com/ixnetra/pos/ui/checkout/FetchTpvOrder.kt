package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TpvOrder

/** Loads the redeem order. */
private suspend fun fetchTpvOrder(
    session: PaymentSession,
    ctx: CounterRedeemCtx,
): ApiResult<TpvOrder> =
    session.api.tpvOrder(session.venue.id, ctx.orderId, session.token)

/**
 * Loads a TPV order from the API, using the venue and token of the current [session].
 */
class FetchTpvOrder(private val session: PaymentSession) {
    /**
     * Venue id and token are read from the session on every call, never cached here.
     */
    suspend operator fun invoke(orderId: String): ApiResult<TpvOrder> =
        session.api.tpvOrder(session.venue.id, orderId, session.token)
}
