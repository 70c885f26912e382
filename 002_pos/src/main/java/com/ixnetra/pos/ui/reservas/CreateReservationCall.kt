/*
 * Suspends while it sends a create-reservation request, using the API client, venue id and token
 * from the payment session, and returns the ApiResult unchanged.
 */
package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CreateReservationBody
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun createReservationCall(
    s: PaymentSession,
    body: CreateReservationBody,
): ApiResult<Reservation> =
    s.api.createReservation(s.venue.id, s.token, body)
