package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.api.ApiResult

/** Aplica el cupón [code], sin espacios alrededor, sobre la cuenta. */
internal suspend fun applyCounterCouponRequest(session: PaymentSession, orderId: String, tk: String, code: String): ApiResult<Unit> = session.api.applyCoupon(session.venue.id, orderId, tk, code.trim())
