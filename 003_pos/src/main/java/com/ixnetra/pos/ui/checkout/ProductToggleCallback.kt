package com.ixnetra.pos.ui.checkout

import com.ixnetra.pos.core.model.Product

/**
 * Availability toggle callback for a single grid item, holding the
 * (onToggleAvailable, product) pair.
 *
 * Pairs with [ProductTapCallback].
 */
internal class ProductToggleCallback(
    private val onToggleAvailable: (Product) -> Unit,
    private val product: Product,
) : () -> Unit {
    /**
     * Forwards the captured product, so the tile can call a no-argument toggle.
     */
    override fun invoke() {
        onToggleAvailable(product)
    }
}
