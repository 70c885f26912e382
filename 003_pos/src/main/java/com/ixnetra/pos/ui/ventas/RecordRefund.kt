/*
 * Sends a refund body to the API for the session's venue.
 */
package com.ixnetra.pos.ui.ventas

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.RefundBody
import com.ixnetra.pos.ui.checkout.PaymentSession

/**
 * Passes tk, not session.token.
 */
suspend fun recordRefund(session: PaymentSession, tk: String, body: RefundBody): ApiResult<Unit> =
    session.api.recordRefund(session.venue.id, tk, body)
