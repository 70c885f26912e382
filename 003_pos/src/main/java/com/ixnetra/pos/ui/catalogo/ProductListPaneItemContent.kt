/*
 * Renders the product at a list index as a row, binding edit and delete to that product.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixnetra.pos.core.model.Product

internal class ProductListPaneItemContent(
  val items: List<Product>,
  val onEdit: (Product) -> Unit,
  val onDelete: (Product) -> Unit,
) {
  @Composable
  fun LazyItemScope.Compose(index: Int) {
    val product = items[index]
    // Each lambda captures this row's product, not the index.
    ProductRow(product = product, onEdit = { onEdit(product) }, onDelete = { onDelete(product) })
  }
}
