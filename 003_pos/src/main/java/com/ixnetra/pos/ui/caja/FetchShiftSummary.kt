package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.util.isoFromEpochMillis
import com.ixnetra.pos.core.util.nowEpochMillis
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Fetches the shift summary from the shift's start until now. It only feeds the
 * per-method breakdown of the corte; the totals come from the close response.
 */
internal suspend fun fetchShiftSummary(
    session: PaymentSession,
    closed: ShiftData,
) = session.api.shiftsSummary(
    venueId = session.venue.id,
    token = session.token,
    from = closed.startTime,
    to = isoFromEpochMillis(nowEpochMillis()),
)
