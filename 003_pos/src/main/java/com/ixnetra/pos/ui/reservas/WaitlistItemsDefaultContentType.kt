package com.ixnetra.pos.ui.reservas

// Default content type of a lazy list item: none.
object WaitlistItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
