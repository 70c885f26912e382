package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState

/** Charge an existing order: resolve it as a charge target (toExistingTarget), then hand off
 *  (chargeOrSendToAccount) to the charge flow or an account-request. */
internal suspend fun chargeExistingOrder(
    ctx: CounterRedeemCtx,
    session: PaymentSession,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
) {
    // This is the same hand-off as the unsettled branch of redeemOrChargeExistingOrder, but
    // without loading the order or redeeming points.
    chargeOrSendToAccount(chargeExisting, actionError, toExistingTarget(session, actionError, ctx.orderId))
}
