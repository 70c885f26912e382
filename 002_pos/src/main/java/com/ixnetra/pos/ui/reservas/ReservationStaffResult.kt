/*
 * Loads the reservation staff list for the session's venue, authenticating with the session token,
 * and returns the API result as it is.
 */
package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ReservationStaff
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun reservationStaffResult(session: PaymentSession): ApiResult<List<ReservationStaff>> {
    val api = session.api
    val venueId = session.venue.id
    val token = session.token
    return api.reservationStaff(venueId, token)
}
