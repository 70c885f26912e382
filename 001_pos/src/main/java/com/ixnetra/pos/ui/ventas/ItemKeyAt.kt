/*
 * Turns an item-to-key function into one that takes a list index over the same fixed list.
 */
package com.ixnetra.pos.ui.ventas

internal class ItemKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
