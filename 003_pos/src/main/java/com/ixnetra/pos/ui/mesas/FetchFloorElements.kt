/*
 * Lists floor elements for the session's venue using its token.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun fetchFloorElements(session: PaymentSession) =
    session.api.listFloorElements(session.venue.id, session.token)
