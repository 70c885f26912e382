/*
 * Turns a per-product content-type function into an index lookup over a fixed product list.
 */
package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.model.Product

internal class ProductListContentType(private val contentType: (Product) -> Any?, private val items: List<Product>) :
  (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
