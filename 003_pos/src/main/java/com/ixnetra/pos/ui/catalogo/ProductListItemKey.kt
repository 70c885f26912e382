/*
 * Turns a per-product key function into an index lookup; an invalid index throws.
 */
package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.model.Product

internal class ProductListItemKey(private val key: (Product) -> Any, private val items: List<Product>) :
  (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
