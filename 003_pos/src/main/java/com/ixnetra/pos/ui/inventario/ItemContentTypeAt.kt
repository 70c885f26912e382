/*
 * Adapts a per-item content-type function into a lookup by position in items.
 */
package com.ixnetra.pos.ui.inventario

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
