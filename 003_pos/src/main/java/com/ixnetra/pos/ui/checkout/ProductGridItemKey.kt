package com.ixnetra.pos.ui.checkout

/**
 * Adapter that applies the caller-supplied key function to the item at a
 * given index of the item list.
 */
class ProductGridItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
