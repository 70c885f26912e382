/*
 * Renders one lazy-grid cell: it casts the item at the index to Product, looks up that product's
 * cart quantity, and hands ProductTile tap and availability-toggle callbacks bound to that
 * product.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ixnetra.pos.core.model.Product

/** Renders the product at each index as a ProductTile. */
private class ProductGridItemContent(
    private val items: List<Any?>,
    private val quantityInCart: (Product) -> Int,
    private val onProductTap: (Product) -> Unit,
    private val canManage: Boolean,
    private val onToggleAvailable: (Product) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every item must be a Product, since any other value here throws ClassCastException.
        val product = items[index] as Product
        // animateItem needs the LazyGridItemScope receiver, hence the with(scope) block.
        val mod = with(scope) { Modifier.animateItem() }
        val qty = quantityInCart(product)
        ProductTile(
            product = product,
            onClick = { onProductTap(product) },
            modifier = mod,
            quantityInCart = qty,
            canManage = canManage,
            onToggleAvailable = { onToggleAvailable(product) },
        )
    }
}
