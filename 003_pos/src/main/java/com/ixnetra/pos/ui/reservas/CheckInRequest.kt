package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession

// Petición de check-in de una reserva.
private suspend fun checkInRequest(session: PaymentSession, id: String): ApiResult<Reservation> =
    session.api.checkInReservation(session.venue.id, id, session.token)
