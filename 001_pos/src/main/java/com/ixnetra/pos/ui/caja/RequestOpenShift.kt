package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.OpenShiftBody
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Opens a shift for the session's venue, attributed to the session's staffId, with the given
 * starting cash.
 */
internal suspend fun requestOpenShift(session: PaymentSession, startingCash: Double): ApiResult<ShiftData> =
    session.api.openShift(session.venue.id, session.token, OpenShiftBody(session.staffId, startingCash))
