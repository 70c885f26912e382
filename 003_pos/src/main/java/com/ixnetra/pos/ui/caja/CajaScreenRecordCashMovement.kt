/*
 * Thin suspend wrappers forward cash-drawer operations to the session's API, always passing the
 * session's venue id and token first. A null staff name is sent as an empty string.
 */
package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun hasOpenCashDrawerSession(session: PaymentSession) =
    session.api.cashDrawerHasOpenSession(session.venue.id, session.token)

internal suspend fun openCashDrawer(session: PaymentSession, startingCash: Double, staffName: String?) =
    session.api.cashDrawerOpen(session.venue.id, session.token, startingCash, staffName.orEmpty())

/** Records a pay-in when [isIn] is true, otherwise a pay-out. */
internal suspend fun recordCashMovement(
    isIn: Boolean,
    session: PaymentSession,
    amount: Double,
    note: String,
    staffName: String?,
) = if (isIn) {
    // Amount and note pass through unchanged for both directions; only the chosen API call
    // differs.
    session.api.cashDrawerPayIn(session.venue.id, session.token, amount, note, staffName.orEmpty())
} else {
    session.api.cashDrawerPayOut(session.venue.id, session.token, amount, note, staffName.orEmpty())
}
