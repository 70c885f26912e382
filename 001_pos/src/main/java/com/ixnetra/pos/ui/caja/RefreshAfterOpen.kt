package com.ixnetra.pos.ui.caja

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.ui.checkout.PaymentSession

/** Reload the caja state from the backend. */
internal suspend fun refreshAfterOpen(
    session: PaymentSession,
    state: MutableState<CajaState>,
) {
    // All the reload work is in refreshCaja; the state takes whatever it loads.
    refreshCaja(session, state)
}
