package com.ixnetra.pos.ui.impresion

/** Content type of the item at a given index of [items]. */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items, or the list read throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
