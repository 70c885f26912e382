package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.PayLaterOrder

/** Loads the venue's open pay-later orders, using the venue and token of the current [session]. */
class FetchPayLaterOrders(private val session: PaymentSession) {
    /**
     * Each call reads the session's current venue id and token; nothing is kept between calls.
     */
    suspend operator fun invoke(): ApiResult<List<PayLaterOrder>> =
        session.api.payLaterOrders(session.venue.id, session.token)
}
