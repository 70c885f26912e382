/*
 * Submits a clock-in for the session's staff member at its venue.
 */
package com.ixnetra.pos.ui.horarios

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ClockInBody
import com.ixnetra.pos.core.model.TimeEntry
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Reads pin.value once when called, so later edits to that state don't change this request.
 */
internal suspend fun clockIn(
    session: PaymentSession,
    pin: MutableState<String>,
): ApiResult<TimeEntry> = session.api.clockIn(
    session.venue.id, session.token,
    ClockInBody(staffId = session.staffId, pin = pin.value)
)
