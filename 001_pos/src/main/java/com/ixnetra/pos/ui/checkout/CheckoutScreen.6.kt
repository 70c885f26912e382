/*
 * Sends a counter coupon code for an order through the session's terminal coupon API.
 */
package com.ixnetra.pos.ui.checkout

private suspend fun requestCounterCoupon(
    session: PaymentSession, orderId: String, authToken: String?, code: String,
) = session.client.api.applyTerminalCoupon(
    bearer = "Bearer $authToken",
    body = ApplyTerminalCouponRequest(orderId, code),
)
