package com.ixnetra.pos.ui.reservas

/** Convierte el contentType por elemento en uno por índice sobre [items]. */
class ItemsDefault3(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * contentType receives the element at that index, not the index itself.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
