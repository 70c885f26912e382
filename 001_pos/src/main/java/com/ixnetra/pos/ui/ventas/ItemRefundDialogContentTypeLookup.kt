package com.ixnetra.pos.ui.ventas

/** Aplica la función `contentType` al item en la posición indicada. */
internal class ItemRefundDialogContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index outside items throws on the list access, like the key lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
