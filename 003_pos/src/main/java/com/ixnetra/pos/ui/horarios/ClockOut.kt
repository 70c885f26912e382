/*
 * Submits a clock-out for the session's staff member, mirroring the clock-in call.
 */
package com.ixnetra.pos.ui.horarios

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ClockOutBody
import com.ixnetra.pos.core.model.TimeEntry
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * The PIN string is captured into the request body at call time.
 */
internal suspend fun clockOut(
    session: PaymentSession,
    pin: MutableState<String>,
): ApiResult<TimeEntry> = session.api.clockOut(
    session.venue.id, session.token,
    ClockOutBody(staffId = session.staffId, pin = pin.value)
)
