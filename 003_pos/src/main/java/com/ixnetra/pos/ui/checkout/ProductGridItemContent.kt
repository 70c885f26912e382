package com.ixnetra.pos.ui.checkout

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.Product

/**
 * Item content of the product grid: renders a [ProductTile] for the product at
 * the given index, with its tap and toggle callbacks remembered per
 * (callback, product) pair.
 */
class ProductGridItemContent(
    private val items: List<Product>,
    private val onProductTap: (Product) -> Unit,
    private val canManage: Boolean,
    private val onToggleAvailable: (Product) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val product = items[index]
        // Keyed on both values, so a new product or callback builds a new wrapper; otherwise the
        // same instance survives recomposition.
        val onTap = remember(onProductTap, product) { ProductTapCallback(onProductTap, product) }
        // Same keying as onTap, for the toggle callback.
        val onToggle = remember(onToggleAvailable, product) { ProductToggleCallback(onToggleAvailable, product) }
        ProductTile(
            product = product,
            onTap = onTap,
            canManage = canManage,
            onToggleAvailable = onToggle,
        )
    }
}
