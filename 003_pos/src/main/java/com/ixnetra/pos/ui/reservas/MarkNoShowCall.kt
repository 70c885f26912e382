/*
 * Wraps the no-show API request for one reservation as a suspending function object, bound to the
 * session and reservation id given at construction.
 */
package com.ixnetra.pos.ui.reservas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Reservation
import com.ixnetra.pos.ui.checkout.PaymentSession

internal class MarkNoShowCall(
    private val session: PaymentSession,
    private val reservationId: String,
) : suspend () -> ApiResult<Reservation> {
    override suspend fun invoke(): ApiResult<Reservation> =
        session.api.markReservationNoShow(session.venue.id, reservationId, session.token)
}
