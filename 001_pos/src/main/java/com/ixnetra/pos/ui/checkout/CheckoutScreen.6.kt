package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.Customer
import com.ixnetra.pos.core.model.getAmountLeftPesos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.floor

private suspend fun requestCounterCoupon(
    session: PaymentSession, orderId: String, authToken: String?, code: String,
) = session.client.api.applyTerminalCoupon(
    bearer = "Bearer $authToken",
    body = ApplyTerminalCouponRequest(orderId, code),
)

private fun applyCounterCoupon(
    cart: CartController, session: PaymentSession,
    scope: kotlinx.coroutines.CoroutineScope,
    actionBusy: MutableState<Boolean>, actionError: MutableState<String>,
    counterDiscount: MutableState<Boolean>, authToken: MutableState<String?>,
    orderType: MutableState<String>, selectedCustomer: MutableState<Customer?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>, code: String,
) {
    // The busy flag blocks a second tap from creating a duplicate order while one is in flight.
    if (cart.state.isEmpty() || isActionBusy(actionBusy) || code.isBlank()) return
    setActionBusy(actionBusy, true); setActionError(actionError, null); setCounterDiscount(counterDiscount, false)
    // The override token is read and then cleared before launching, so it serves only this one
    // attempt; without it the session token is used.
    val tk = authTokenOf(authToken) ?: session.token; setAuthToken(authToken, null)
    scope.launch {
        val orderId = createOrderFromCart(cart, session, orderType, actionError)
        if (orderId == null) { setActionBusy(actionBusy, false); return@launch }
        // A failed customer attach is swallowed here so the coupon is still applied; the redeem
        // flow instead aborts on that failure.
        selectedCustomerOf(selectedCustomer)?.let { c -> withContext(Dispatchers.IO) { runCatching { attachCustomerToOrder(session, orderId, c) } } }
        when (val res = withContext(Dispatchers.IO) { requestCounterCoupon(session, orderId, tk, code) }) {
            is ApiResult.Ok -> {
                // The coupon is on the order now: clear the cart and charge the existing order.
                cart.clear()
                chargeOrSendToAccount(chargeExisting, actionError, toExistingTarget(session, actionError, orderId))
                setActionBusy(actionBusy, false)
            }
            is ApiResult.HttpError -> { setActionError(actionError, if (res.code == 400) "Cupón inválido o expirado" else "No se pudo aplicar el cupón (${res.code})"); setActionBusy(actionBusy, false) }
            is ApiResult.NetworkError -> { setActionError(actionError, "Sin conexión"); setActionBusy(actionBusy, false) }
        }
    }
}

private fun startCounterRedeem(
    cart: CartController, scope: kotlinx.coroutines.CoroutineScope,
    selectedCustomer: MutableState<Customer?>,
    actionBusy: MutableState<Boolean>, actionError: MutableState<String>,
    redeemNotice: MutableState<String?>, session: PaymentSession,
    orderType: MutableState<String>, redeemCtx: MutableState<CounterRedeemCtx?>,
) {
    val cust = selectedCustomerOf(selectedCustomer) ?: return
    if (cart.state.isEmpty() || isActionBusy(actionBusy)) return
    setActionBusy(actionBusy, true); setActionError(actionError, null); setRedeemNotice(redeemNotice, null)
    scope.launch {
        val cfg = (withContext(Dispatchers.IO) { fetchLoyaltyConfig(session) } as? ApiResult.Ok)?.value
        val rate = cfg?.redemptionRate ?: 0.0
        val billPesos = cart.state.totalCents / 100.0
        // Points are capped by what the bill can absorb, e.g. 25000 cents = 250.0 pesos at rate
        // 0.5 gives floor(500.0) = 500. A missing or zero rate gives 0.
        val maxByBill = if (rate > 0) floor(billPesos / rate).toInt() else 0
        val maxPoints = minOf(cust.loyaltyPoints, maxByBill)
        if (cfg == null || !cfg.active) {
            setActionError(actionError, "Lealtad no disponible en este plan"); setActionBusy(actionBusy, false); return@launch
        }
        // At least one point is required even when minPointsRedeem is zero or negative.
        if (maxPoints < maxOf(1, cfg.minPointsRedeem)) {
            setActionError(actionError, "El cliente no tiene puntos suficientes para canjear en esta cuenta")
            setActionBusy(actionBusy, false); return@launch
        }
        val orderId = createOrderFromCart(cart, session, orderType, actionError)
        if (orderId == null) { setActionBusy(actionBusy, false); return@launch }
        val attach = withContext(Dispatchers.IO) { attachCustomerToOrder(session, orderId, cust) }
        if (attach !is ApiResult.Ok) {
            setActionError(actionError, "No se pudo vincular el cliente para el canje. Inténtalo de nuevo.")
            setActionBusy(actionBusy, false); return@launch
        }
        val order = (withContext(Dispatchers.IO) { fetchTpvOrder(session, orderId) } as? ApiResult.Ok)?.value
        // If the order fetch fails, the amount left falls back to 0.0.
        redeemCtx.value = CounterRedeemCtx(orderId, order?.getAmountLeftPesos() ?: 0.0, cust)
        // The cart is cleared only after the order exists and the customer is attached, so earlier
        // failures keep the items.
        cart.clear()
        setActionBusy(actionBusy, false)
    }
}
