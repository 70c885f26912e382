/*
 * Fetches the venue's active time entries for the session.
 */
package com.ixnetra.pos.ui.horarios

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.TimeEntry
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Returns the API result unchanged, with no filtering here.
 */
internal suspend fun fetchActiveStaff(session: PaymentSession): ApiResult<List<TimeEntry>> =
    session.api.activeStaff(session.venue.id, session.token)
