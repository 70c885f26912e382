package com.ixnetra.pos.ui.reservas

// Maps an item index to the key of the item at that index.
class WaitlistItemsKeyWrapper(
    internal val key: (Any)->Any,
    internal val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must be inside items; keys must be unique per item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
