/*
 * Closes an open shift through the session's API, addressing it by venue id and shift id and
 * authenticating with the session token.
 */
package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CloseShiftBody
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun closeShift(
    session: PaymentSession,
    openShift: ShiftData,
    declared: Double,
    notes: String,
): ApiResult<ShiftData> {
    val api = session.api
    // Blank or whitespace-only notes are sent as null.
    val body = CloseShiftBody(declared, notes = notes.takeIf { it.isNotBlank() })
    return api.closeShift(session.venue.id, openShift.id, session.token, body)
}
