package com.ixnetra.pos.ui.impresion

/** Maps a list index to the content type of the item at that index. */
class ImpresorasPaneItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must be within items; the type comes from the item, not the index.
     */
    override operator fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType.invoke(item)
    }
}
