package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Refreshes the order and closes the split dialog once it is PAID. */
private class SplitPaidCheck(
    private val onOrderChanged: (TpvOrder) -> Unit,
    private val session: PaymentSession,
    private val order: TpvOrder,
    private val splitting: MutableState<Boolean>,
) {
    /** Closes the split dialog if the refreshed order is PAID. */
    suspend fun execute() {
        // Only an exact "PAID" status closes the split dialog; a null refresh or any other status
        // leaves splitting unchanged.
        if (refreshOrder(onOrderChanged, session, order)?.paymentStatus == "PAID") splitting.value = false
    }
}
