package com.ixnetra.pos.ui.checkout

/** Default per-item lambda of the open-accounts list: yields null for every item. */
internal object NullItemKey {
    /**
     * The argument is ignored, so the result is null for any item, null included.
     */
    operator fun invoke(item: Any?): Any? = null
}
