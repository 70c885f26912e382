/*
 * Turns a per-item key lambda into a lookup by index over items.
 */
package com.ixnetra.pos.ui.cocina

private class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
