package com.ixnetra.pos.ui.reservas

// Maps an item index to the key of the item at that position.
private class ClassDialogKeyAt(
    private val key: (Any?) -> Any,
    private val item: List<Any>,
) : (Int) -> Any {
    /**
     * The index must lie within item, or the lookup throws.
     */
    override fun invoke(p1: Int): Any = key(item[p1])
}
