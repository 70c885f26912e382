/*
 * Runs the caja refresh by passing the session and state holder to cajaScreenRefresh.
 */
package com.ixnetra.pos.ui.caja

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.ui.checkout.PaymentSession

internal suspend fun refreshCaja(
    session: PaymentSession,
    state: MutableState<CajaState>,
) {
    cajaScreenRefresh(session, state)
}
