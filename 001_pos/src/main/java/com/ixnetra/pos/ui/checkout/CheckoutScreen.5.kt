package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.model.ApplyDiscountBody
import com.ixnetra.pos.core.model.Customer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This file holds part of the checkout screen's top-level helpers: the flows that park an order
// into a waiting account and that apply a counter discount, each launched on the given scope,
// plus the routing of the resulting existing order to charge or to account.
// Members used here but declared elsewhere in the file:
//   private fun selectedCustomerOf(selectedCustomerDelegate: MutableState<Customer?>): Customer?
//   internal fun setSelectedCustomer(selectedCustomerDelegate: MutableState<Customer?>, customer: Customer?)
//   private fun setCounterDiscount(counterDiscountDelegate: MutableState<Boolean>, value: Boolean)
//   internal fun setChargeExisting(chargeExistingDelegate: MutableState<ChargeTarget.ExistingOrder?>, order: ChargeTarget.ExistingOrder)
//   private fun authTokenOf(authTokenDelegate: MutableState<String?>): String?
//   private fun setAuthToken(authTokenDelegate: MutableState<String?>, value: String?)
//   private fun isActionBusy(actionBusyDelegate: MutableState<Boolean>): Boolean
//   internal fun setActionBusy(actionBusyDelegate: MutableState<Boolean>, value: Boolean)
//   internal fun setActionError(actionErrorDelegate: MutableState<String?>, message: String?)
//   private suspend fun createOrderFromCart(cart: CartController, session: PaymentSession, orderTypeDelegate: MutableState<String>, actionErrorDelegate: MutableState<String?>): String?
//   internal suspend fun toExistingTarget(session: PaymentSession, actionErrorDelegate: MutableState<String?>, orderId: String): ChargeTarget.ExistingOrder?

// region Waiting accounts (cross-flow bridges)

/** Lleva la cuenta existente al flujo de cobro; sin pedido queda solo abierta. */
internal fun chargeOrSendToAccount(
    chargeExistingDelegate: MutableState<ChargeTarget.ExistingOrder?>,
    actionErrorDelegate: MutableState<String?>,
    target: ChargeTarget.ExistingOrder?
) {
    // A null target means the order couldn't be loaded for charging. It stays open as a waiting
    // account instead.
    if (target != null) {
        setChargeExisting(chargeExistingDelegate, target)
    } else {
        setActionError(actionErrorDelegate, "La cuenta quedó abierta. Cóbrala desde Cuentas en espera.")
    }
}

/** Guarda el carrito como cuenta en espera y le vincula el cliente seleccionado. */
private fun parkToAccount(
    cart: CartController,
    scope: CoroutineScope,
    selectedCustomerDelegate: MutableState<Customer?>,
    actionBusyDelegate: MutableState<Boolean>,
    actionErrorDelegate: MutableState<String?>,
    session: PaymentSession,
    orderTypeDelegate: MutableState<String>
) {
    // Sin cliente seleccionado no se guarda la cuenta.
    val customer = selectedCustomerOf(selectedCustomerDelegate) ?: return
    // Busy is checked and set before launching, so a second tap during the request returns here
    // instead of creating another order.
    if (cart.state.isEmpty() || isActionBusy(actionBusyDelegate)) return
    setActionBusy(actionBusyDelegate, true)
    setActionError(actionErrorDelegate, null)
    scope.launch {
        val orderId = createOrderFromCart(cart, session, orderTypeDelegate, actionErrorDelegate)
        if (orderId == null) {
            // Every exit path resets busy, otherwise checkout actions would stay blocked.
            setActionBusy(actionBusyDelegate, false)
            return@launch
        }
        val attach = withContext(Dispatchers.IO) { attachCustomer(session, orderId, customer) }
        // The order already exists on the server, so the cart is cleared even if linking fails.
        // This avoids parking the same items twice.
        cart.clear()
        if (attach is ApiResult.Ok) {
            // The selection is kept when linking fails, so the customer is still at hand to link
            // from the waiting account.
            setSelectedCustomer(selectedCustomerDelegate, null)
        } else {
            setActionError(
                actionErrorDelegate,
                "La cuenta se guardó, pero no se pudo vincular el cliente. Vincúlalo desde la " +
                    "cuenta en espera."
            )
        }
        setActionBusy(actionBusyDelegate, false)
    }
}
// endregion

// region Descuento de mostrador

/** Descuento de mostrador: crea la orden, le aplica el descuento autorizado y la lleva al cobro. */
private fun applyCounterDiscount(
    cart: CartController,
    session: PaymentSession,
    scope: CoroutineScope,
    actionBusyDelegate: MutableState<Boolean>,
    actionErrorDelegate: MutableState<String?>,
    counterDiscountDelegate: MutableState<Boolean>,
    authTokenDelegate: MutableState<String?>,
    orderTypeDelegate: MutableState<String>,
    selectedCustomerDelegate: MutableState<Customer?>,
    chargeExistingDelegate: MutableState<ChargeTarget.ExistingOrder?>,
    type: String,
    value: Double,
    reason: String
) {
    if (cart.state.isEmpty() || isActionBusy(actionBusyDelegate)) return
    setActionBusy(actionBusyDelegate, true)
    setActionError(actionErrorDelegate, null)
    // Closes the counter discount prompt synchronously, before any network work starts.
    setCounterDiscount(counterDiscountDelegate, false)
    // Falls back to the session token when no separate authorization was captured. The captured
    // token is cleared before launch, so each authorization covers one discount attempt.
    val tk = authTokenOf(authTokenDelegate) ?: session.token
    setAuthToken(authTokenDelegate, null)
    scope.launch {
        val orderId = createOrderFromCart(cart, session, orderTypeDelegate, actionErrorDelegate)
        if (orderId == null) {
            setActionBusy(actionBusyDelegate, false)
            return@launch
        }
        // Linking the customer is best effort here. Its result and any exception are ignored, and
        // the discount goes ahead either way.
        selectedCustomerOf(selectedCustomerDelegate)?.let { customer ->
            withContext(Dispatchers.IO) { runCatching { attachCustomer(session, orderId, customer) } }
        }
        // Versión vigente del pedido; 0 si no se pudo leer.
        val version =
            (withContext(Dispatchers.IO) { fetchVersion(session, orderId) } as? ApiResult.Ok)
                ?.value?.version ?: 0
        val body = ApplyDiscountBody(type, value, session.staffId, version, reason)
        val dres = withContext(Dispatchers.IO) { applyDiscount(session, orderId, tk, body) }
        if (dres !is ApiResult.Ok) {
            setActionError(actionErrorDelegate, "No se pudo aplicar el descuento")
            setActionBusy(actionBusyDelegate, false)
            return@launch
        }
        // The cart is cleared only after the discount succeeds. If it fails, the cart stays and
        // the user can retry.
        cart.clear()
        val target = toExistingTarget(session, actionErrorDelegate, orderId)
        chargeOrSendToAccount(chargeExistingDelegate, actionErrorDelegate, target)
        setActionBusy(actionBusyDelegate, false)
    }
}
// endregion
