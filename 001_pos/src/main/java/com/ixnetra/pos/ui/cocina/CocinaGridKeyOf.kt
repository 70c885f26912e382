/*
 * Adapts a per-item key function to lookup by index into items.
 */
package com.ixnetra.pos.ui.cocina

class CocinaGridKeyOf(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
