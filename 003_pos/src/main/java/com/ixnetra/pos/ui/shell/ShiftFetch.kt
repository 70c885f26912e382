package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Current shift of the session's venue. */
suspend fun fetchCurrentShift(session: PaymentSession): ApiResult<ShiftData?> =
    session.api.currentShift(session.venue.id, session.token)
