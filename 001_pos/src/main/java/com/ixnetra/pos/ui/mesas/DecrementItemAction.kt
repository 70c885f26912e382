/*
 * Binds one cart item to a CartController; invoking it calls decrement with only the item's id.
 */
package com.ixnetra.pos.ui.mesas

import com.ixnetra.pos.core.model.CartItem
import com.ixnetra.pos.ui.checkout.CartController

internal class DecrementItemAction(
    private val round: CartController,
    private val item: CartItem
) : () -> Unit {
    override fun invoke() = round.decrement(item.id)
}
