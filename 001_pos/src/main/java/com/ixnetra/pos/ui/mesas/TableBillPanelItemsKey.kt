package com.ixnetra.pos.ui.mesas

// Default content type for the bill's lazy item list: every item maps to null.
private object TableBillPanelItemsKey : (Any) -> Any? {
    /**
     * Ignores its argument, so every item gets the same null.
     */
    override fun invoke(item: Any): Any? = null
}
