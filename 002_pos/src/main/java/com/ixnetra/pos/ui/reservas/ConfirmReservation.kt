/*
 * Confirms one reservation through the session's API, sending venue id, reservation id and token,
 * and returns the result unchanged.
 */
package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun confirmReservation(session: PaymentSession, r: Reservation): ApiResult<Reservation> {
    return session.api.confirmReservation(session.venue.id, r.id, session.token)
}
