package com.ixnetra.pos.ui.impresion

/** Maps a list index to the key of the item at that index. */
class ImpresorasPaneItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * The index must be within items, or this throws IndexOutOfBoundsException.
     */
    override operator fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(item)
    }
}
