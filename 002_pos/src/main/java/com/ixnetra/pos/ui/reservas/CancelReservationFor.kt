package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Cancels the reservation. */
internal suspend fun cancelReservationFor(
    session: PaymentSession,
    r: Reservation,
) = session.api.cancelReservation(session.venue.id, r.id, session.token)
