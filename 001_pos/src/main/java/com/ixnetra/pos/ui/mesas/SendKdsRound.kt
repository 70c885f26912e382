package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.CreateKdsBody
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Best-effort push of a round to the backend's KDS as a new KDS order.
 *
 * The call is wrapped in `runCatching`, so it never throws.
 */
suspend fun sendKdsRound(
    session: PaymentSession,
    body: CreateKdsBody
) {
    // Nothing is returned, so to callers a failed push looks the same as a successful one.
    runCatching {
        session.api.createKdsOrder(
            session.venue.id,
            session.token,
            body
        )
    }
    // Failure swallowed; the result is not used.
}
