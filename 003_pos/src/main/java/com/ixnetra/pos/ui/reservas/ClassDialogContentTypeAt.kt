package com.ixnetra.pos.ui.reservas

// Maps an item index to the content type of the item at that position.
private class ClassDialogContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val item: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must lie within item, or the lookup throws.
     */
    override fun invoke(p1: Int): Any? = contentType(item[p1])
}
