package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.CloseShiftBody
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Close the open shift with the staff's declared cash; blank notes are sent as null. */
internal suspend fun closeShift(
    session: PaymentSession,
    state: CajaState,
    declared: Double,
    notes: String,
): ApiResult<ShiftData> {
    // The cast throws ClassCastException unless state is CajaState.Open, so callers may only close
    // a shift that is open.
    val shiftId = (state as CajaState.Open).shift.id
    return session.api.closeShift(
        venueId = session.venue.id,
        shiftId = shiftId,
        token = session.token,
        body = CloseShiftBody(
            declaredClosingAmount = declared,
            notes = notes.takeIf { it.isNotBlank() },
        ),
    )
}
