package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.ui.checkout.PaymentSession

/** Checks in the reservation with the given id. */
internal suspend fun checkInReservationById(
    session: PaymentSession,
    reservationId: String,
) = session.api.checkInReservation(session.venue.id, reservationId, session.token)
