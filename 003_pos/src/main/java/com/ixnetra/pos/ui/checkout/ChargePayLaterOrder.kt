package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.model.PayLaterOrder

/** Charge action for one pay-later card: passes the id of [order] to [onCharge]. */
internal class ChargePayLaterOrder(
    private val onCharge: (String) -> Unit,
    private val order: PayLaterOrder,
) {
    operator fun invoke() {
        // Only the order id reaches onCharge; no other order data is passed.
        onCharge(order.id)
    }
}
