/*
 * Requests the reservation settings for the session's venue with the session token and returns the
 * API result to the caller unchanged.
 */
package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ReservationSettingsContract
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun reservationSettingsResult(session: PaymentSession): ApiResult<ReservationSettingsContract> {
    val api = session.api
    val venueId = session.venue.id
    val token = session.token
    return api.reservationSettings(venueId, token)
}
