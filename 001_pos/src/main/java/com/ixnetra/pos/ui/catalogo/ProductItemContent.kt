/*
 * Draws one product row for a list index. The item at that index is read as a Product, and the
 * row's edit and delete actions are bound to that same product.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.ixnetra.pos.core.model.Product

/** Fila de la lista de productos seguida de un divisor. */
internal class ProductItemContent(
    private val items: List<Any?>,
    private val onEdit: (Product) -> Unit,
    private val onDelete: (Product) -> Unit,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // The item must be a Product, or this cast throws ClassCastException.
        val product = items[index] as Product
        ProductRow(product, { onEdit(product) }, { onDelete(product) })
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
