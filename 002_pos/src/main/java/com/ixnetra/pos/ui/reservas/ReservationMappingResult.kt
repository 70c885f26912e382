/*
 * Fetches the staff contract for the selected service at the session's venue, passing the session
 * token to the reservation API.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ProductStaffContract
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun reservationMappingResult(session: PaymentSession, serviceId: MutableState<String?>): ApiResult<ProductStaffContract> {
    val api = session.api
    val venueId = session.venue.id
    // A service must be selected first; a null serviceId throws NullPointerException before any
    // request is sent.
    val productId = serviceId.value!!
    val token = session.token
    return api.reservationProductStaff(venueId, productId, token)
}
