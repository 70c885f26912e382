/*
 * Adds one row per cart line to a lazy list, wiring each row's increment, decrement and remove
 * actions to the cart controller by the line's id, with a divider after each row.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember

import com.ixnetra.pos.core.model.CartItem

/** Una fila por linea del carrito (sumar, restar, quitar), cada una seguida de un divisor. */
internal fun LazyListScope.cartItems(items: List<CartItem>, cart: CartController) {
    items(items) { item ->
        val incrementItem = remember(cart, item) { { cart.increment(item.id) } }
        // Keyed on both cart and item, so a line whose quantity changes produces fresh lambdas.
        val decrementItem = remember(cart, item) { { cart.decrement(item.id) } }
        val removeItem = remember(cart, item) { { cart.remove(item.id) } }

        CartItemRow(item, incrementItem, decrementItem, removeItem)
        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    }
}
