package com.ixnetra.pos.ui.checkout

/** Maps an index to the content type of the item at that index. */
private class ProductGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items that return equal content types may reuse each other's composition.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
