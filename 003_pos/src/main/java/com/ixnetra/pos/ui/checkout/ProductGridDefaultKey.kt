package com.ixnetra.pos.ui.checkout

/**
 * Default key function for the product grid items; always returns null.
 *
 * Pairs with [ProductGridItemKey].
 */
object ProductGridDefaultKey : (Any?) -> Any? {
    /**
     * A null key makes the grid fall back to position-based keys.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") _item: Any?): Any? = null
}
