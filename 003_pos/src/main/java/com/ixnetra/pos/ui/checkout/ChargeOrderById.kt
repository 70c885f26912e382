package com.ixnetra.pos.ui.checkout

import androidx.compose.runtime.MutableState

/**
 * Carga una orden por id como destino de cobro y libera el estado ocupado.
 */
internal suspend fun chargeOrderById(
    id: String,
    session: PaymentSession,
    actionError: MutableState<String?>,
    chargeExisting: MutableState<ChargeTarget.ExistingOrder?>,
    actionBusy: MutableState<Boolean>,
) {
    chargeExisting.value = toExistingTarget(session, actionError, id)
    // Cleared only after the target load returns, so the UI stays busy meanwhile.
    actionBusy.value = false
}
