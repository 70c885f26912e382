package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState

/** Carga la cuenta de [ctx] y la cobra o la envía a cuenta. */
internal suspend fun chargeExistingOrder(
    ctx: CounterRedeemCtx,
    session: PaymentSession,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
) {
    // This is the same charge path settleCheckoutOrder takes when the order still has a balance.
    chargeOrSendToAccount(chargeExisting, actionError, toExistingTarget(session, actionError, ctx.orderId))
}
