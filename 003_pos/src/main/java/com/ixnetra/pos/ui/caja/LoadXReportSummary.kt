package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.model.ShiftSummaryData
import com.ixnetra.pos.core.util.isoFromEpochMillis
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * The X intermedio numbers straight from the server. `start` =
 * shift.startTime, end = now.
 */
internal suspend fun loadXReportSummary(
    session: PaymentSession,
    shift: ShiftData,
): ApiResult<ShiftSummaryData> = session.api.shiftsSummary(
    session.venue.id,
    session.token,
    startTime = shift.startTime,
    endTime = isoFromEpochMillis(nowEpochMillis()),
)
