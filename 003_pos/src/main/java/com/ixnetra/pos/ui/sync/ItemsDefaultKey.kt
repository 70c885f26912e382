/*
 * Maps an index to the key of that list element.
 */
package com.ixnetra.pos.ui.sync

private class ItemsDefaultKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
