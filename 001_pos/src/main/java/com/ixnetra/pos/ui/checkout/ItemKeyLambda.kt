package com.ixnetra.pos.ui.checkout

/**
 * Maps an item index to the key produced by [key] for the item at that index.
 */
class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index lies outside 0 until items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
