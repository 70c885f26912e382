package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Refetches the order and reports it to [onOrderChanged] when the refresh returns one. */
private class RefreshAndNotifyOrder(
    private val onOrderChanged: (TpvOrder) -> Unit,
    private val session: PaymentSession,
    private val order: TpvOrder,
) {
    /** Refetches and reports via [onOrderChanged] if an order came back. */
    suspend fun execute() {
        // When the refresh yields null, onOrderChanged is not called from this line.
        refreshOrder(onOrderChanged, session, order)?.let(onOrderChanged)
    }
}
