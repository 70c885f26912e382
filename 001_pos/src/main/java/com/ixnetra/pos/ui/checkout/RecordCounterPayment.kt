package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.RecordPaymentBody
import com.ixnetra.pos.core.model.RecordPaymentResult
import com.ixnetra.pos.core.model.newIdempotencyId
import kotlin.coroutines.cancellation.CancellationException

/**
 * Records a full payment against the order in [ctx]. Any exception thrown by the call, except
 * cancellation, is captured as a failed [Result].
 */
internal suspend fun recordCounterPayment(
    session: PaymentSession,
    ctx: CounterRedeemCtx
): Result<ApiResult<RecordPaymentResult>> = runCatching {
    // Each invocation generates a fresh idempotency key, so it counts as a distinct request.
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
}.onFailure { if (it is CancellationException) throw it }
