package com.ixnetra.pos.ui.impresion

/** Key of the item at a given index of [items]. */
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items, or the list read throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
