package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.RescheduleBody
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Reprograma una reserva del venue de la sesión. */
suspend fun PaymentSession.rescheduleReservationRes(
    id: String,
    body: RescheduleBody,
): ApiResult<Reservation> = api.rescheduleReservation(venue.id, id, token, body)
