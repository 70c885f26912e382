package com.ixnetra.pos.ui.checkout

/**
 * Maps an item index to the content type produced by [contentType] for the
 * item at that index.
 */
class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie in 0 until items.size, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
