package com.ixnetra.pos.ui.checkout

/** Key derivation by index for the open-accounts LazyColumn. */
internal class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) {
    /**
     * Index must be in 0 until items.size, else IndexOutOfBoundsException is thrown.
     */
    fun keyFor(index: Int): Any? = key(items[index])
}
