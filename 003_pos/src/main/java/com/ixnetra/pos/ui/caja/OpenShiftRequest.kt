/*
 * Sends the open-shift call to the server for the session's venue and token, with a body of the
 * session's staffId and the starting cash.
 */
package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.OpenShiftBody
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * The ApiResult is returned as received, with no retry or offline path.
 */
private suspend fun openShiftRequest(
    session: PaymentSession,
    startingCash: Double,
): ApiResult<ShiftData> = session.api.openShift(
    session.venue.id,
    session.token,
    OpenShiftBody(staffId = session.staffId, startingCash = startingCash),
)
