package com.ixnetra.pos.ui.ventas

// Yields null for every item.
internal object NullItemKey : (Any?) -> Any? {
    /**
     * The argument is never read; any input, including null, gives null.
     */
    override fun invoke(item: Any?): Any? = null
}
