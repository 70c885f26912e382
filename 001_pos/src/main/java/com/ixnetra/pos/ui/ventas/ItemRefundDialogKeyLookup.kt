package com.ixnetra.pos.ui.ventas

/** Aplica la función `key` al item en la posición indicada. */
internal class ItemRefundDialogKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
