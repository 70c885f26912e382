package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.CartItem
import com.ixnetra.pos.ui.checkout.CartController

/** Decrement a round-cart line. */
private class DecrementCartItem(
    private val round: CartController,
    private val item: CartItem,
) : () -> Unit {
    /** Decrements this round-cart line. */
    override fun invoke() {
        // Only item.id reaches the controller; no other field of this CartItem is used.
        round.decrement(item.id)
    }
}
