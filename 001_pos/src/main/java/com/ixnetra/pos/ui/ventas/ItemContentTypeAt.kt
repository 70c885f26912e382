/*
 * Turns an item-to-content-type function into one that takes a list index by looking up the item
 * first.
 */
package com.ixnetra.pos.ui.ventas

internal class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
