package com.ixnetra.pos.ui.checkout

/** Default content type: no type for any item. */
private object ProductGridNullKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?) = null
}
