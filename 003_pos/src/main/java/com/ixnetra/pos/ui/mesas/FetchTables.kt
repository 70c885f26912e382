/*
 * Lists tables for the session's venue, authenticated with its token.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun fetchTables(session: PaymentSession) =
    session.api.listTables(session.venue.id, session.token)
