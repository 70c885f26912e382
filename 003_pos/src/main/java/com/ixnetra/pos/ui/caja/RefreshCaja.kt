package com.ixnetra.pos.ui.caja

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun refreshCaja(
    session: PaymentSession,
    stateDelegate: MutableState<CajaState>,
) {
    // Delegates entirely to cajaScreenRefresh with the same session and state.
    cajaScreenRefresh(session, stateDelegate)
}
