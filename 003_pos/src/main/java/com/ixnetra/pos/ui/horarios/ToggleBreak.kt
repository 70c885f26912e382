/*
 * Toggles a time entry's break state through the API.
 */
package com.ixnetra.pos.ui.horarios

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TimeEntry
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * The entry.isOnBreak value passed in picks the call: true calls endBreak and false calls
 * startBreak.
 */
internal suspend fun toggleBreak(entry: TimeEntry, session: PaymentSession): ApiResult<TimeEntry> =
    if (entry.isOnBreak) session.api.endBreak(entry.id, session.token, entry.staffId)
    else session.api.startBreak(entry.id, session.token, entry.staffId)
