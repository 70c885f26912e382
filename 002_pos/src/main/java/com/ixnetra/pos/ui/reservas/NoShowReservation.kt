package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Marks the reservation as a no-show. */
internal suspend fun noShowReservation(
    session: PaymentSession,
    r: Reservation,
) = session.api.markReservationNoShow(session.venue.id, r.id, session.token)
