package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.model.Product

/**
 * Tap callback for a single grid item, holding the (onProductTap, product) pair.
 */
internal class ProductTapCallback(
    private val onProductTap: (Product) -> Unit,
    private val product: Product,
) : () -> Unit {
    /**
     * Supplies the captured product, so the tile's callback takes no arguments.
     */
    override fun invoke() {
        onProductTap(product)
    }
}
