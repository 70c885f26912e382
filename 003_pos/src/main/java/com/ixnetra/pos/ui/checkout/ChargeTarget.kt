package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.printing.ReceiptLine

/**
 * What is being charged.
 *
 *  - [NewSale]: a fresh cart.
 *  - [ExistingOrder]: an already-saved open order, identified by [ExistingOrder.orderId],
 *    carrying its total and the [ExistingOrder.lines] to print on the receipt.
 */
sealed class ChargeTarget {
    data class NewSale(val cart: CartController) : ChargeTarget()

    /**
     * totalCents is in minor units, so 1250 means 12.50; orderNumber may be null.
     */
    data class ExistingOrder(
        val orderId: String,
        val orderNumber: String?,
        val totalCents: Int,
        val lines: List<ReceiptLine>,
    ) : ChargeTarget()
}
