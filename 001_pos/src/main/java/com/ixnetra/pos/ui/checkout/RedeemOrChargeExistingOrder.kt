package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.amountLeftPesos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * If the order's balance is already ~0, settle it INLINE with the points and clear the selected
 * customer. Otherwise resolve the order as a charge target and hand it to the charge flow.
 */
internal suspend fun redeemOrChargeExistingOrder(
    ctx: CounterRedeemCtx,
    session: PaymentSession,
    selectedCustomer: MutableState<Customer?>,
    redeemNotice: MutableState<String?>,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
) {
    // A failed load gives a null order, so the order goes to the charge path instead of being
    // settled with points.
    val order = withContext(Dispatchers.IO) { loadTpvOrder(session, ctx) }.let { (it as? ApiResult.Ok)?.value }
    // Up to 0.01 pesos left counts as paid off.
    if (order != null && order.amountLeftPesos <= 0.01) {
        val recorded = withContext(Dispatchers.IO) { recordCounterPayment(session, ctx) }.getOrNull()
        if (recorded !is ApiResult.Ok<*>) {
            actionError.value = "No se pudo registrar el pago"
            return
        }
        selectedCustomer.value = null
        redeemNotice.value = "Cuenta saldada con puntos"
        return
    }
    chargeOrSendToAccount(chargeExisting, actionError, toExistingTarget(session, actionError, ctx.orderId))
}
