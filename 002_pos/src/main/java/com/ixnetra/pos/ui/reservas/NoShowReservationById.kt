/*
 * Marks a reservation as a no-show by id, using the session's venue and token.
 */
package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun noShowReservationById(
    session: PaymentSession,
    reservationId: String,
) = session.api.markReservationNoShow(session.venue.id, reservationId, session.token)
