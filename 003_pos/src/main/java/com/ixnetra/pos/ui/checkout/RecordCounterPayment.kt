package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.RecordPaymentBody
import com.ixnetra.pos.core.model.RecordPaymentResult
import com.ixnetra.pos.core.model.newIdempotencyId
import kotlin.coroutines.cancellation.CancellationException

/** Full-order settlement; any failure except cancellation is captured in the `Result`. */
private suspend fun recordCounterPayment(
    session: PaymentSession,
    ctx: CounterRedeemCtx,
): Result<ApiResult<RecordPaymentResult>> = runCatching {
    // runCatching also catches CancellationException, which onFailure throws again. The
    // idempotency key is generated per invocation, not per order.
    session.api.recordSplitPayment(
        session.venue.id,
        ctx.orderId,
        session.token,
        RecordPaymentBody(
            session.venue.id,
            0,
            0,
            splitType = "FULLPAYMENT",
            createdBy = session.staffId,
            idempotencyKey = newIdempotencyId(),
        ),
    )
}.onFailure { if (it is CancellationException) throw it }
