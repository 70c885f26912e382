/*
 * Fetches the venue's shift summary over a window from the closed shift's recorded start time to
 * the current instant, formatted as ISO.
 */
package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.model.ShiftSummaryData
import com.ixnetra.pos.core.util.isoFromEpochMillis
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Dashboard summary of the closed shift, from its start time until now. */
internal suspend fun fetchShiftSummary(
    session: PaymentSession,
    closed: ShiftData,
): ApiResult<ShiftSummaryData> {
    val api = session.api
    // The end time is taken at call time, so a later call covers a wider window.
    return api.shiftsSummary(
        session.venue.id, session.token, startTime = closed.startTime,
        endTime = isoFromEpochMillis(nowEpochMillis()),
    )
}
