package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.getAmountLeftPesos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Salda la cuenta elegida con puntos: si al [order] no le queda saldo se paga con puntos,
 * se quita el cliente elegido y se avisa; si aún falta saldo, la cuenta se cobra o se envía a cuenta.
 */
internal suspend fun settleCheckoutOrder(
    ctx: CounterRedeemCtx,
    session: PaymentSession,
    selectedCustomer: MutableState<Customer?>,
    redeemNotice: MutableState<String?>,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
) {
    // Any non-Ok fetch result leaves order null, which sends the flow to the charge path instead
    // of points.
    val order = (withContext(Dispatchers.IO) { fetchOrder(session, ctx) } as? ApiResult.Ok)?.value
    // A cent of tolerance counts tiny float remainders as paid, e.g. 0.004 pesos left.
    if (order != null && order.getAmountLeftPesos() <= 0.01) {
        withContext(Dispatchers.IO) { payWithPoints(session, ctx) }
        selectedCustomer.value = null
        redeemNotice.value = "Cuenta saldada con puntos"
    } else {
        chargeOrSendToAccount(chargeExisting, actionError, toExistingTarget(session, actionError, ctx.orderId))
    }
}
