package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.RecordPaymentBody
import com.ixnetra.pos.core.model.RecordPaymentResult
import com.ixnetra.pos.core.model.newIdempotencyId

/**
 * Records a full payment against the order in [ctx]. Any exception thrown by the call is captured
 * as a failed [Result].
 */
internal suspend fun recordCounterPayment(
    session: PaymentSession,
    ctx: CounterRedeemCtx
): Result<ApiResult<RecordPaymentResult>> = runCatching {
    // Each invocation generates a fresh idempotency key, so it counts as a distinct request.
    // runCatching also turns cancellation into a failed Result.
    session.api.recordSplitPayment(
        session.venue.id, ctx.orderId, session.token,
        RecordPaymentBody(
            venueId = session.venue.id,
            amount = 0,
            tip = 0,
            splitType = "FULLPAYMENT",
            staffId = session.staffId,
            idempotencyKey = newIdempotencyId()
        )
    )
}
