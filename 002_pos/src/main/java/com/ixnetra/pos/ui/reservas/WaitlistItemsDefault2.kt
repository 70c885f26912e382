package com.ixnetra.pos.ui.reservas

/** Convierte el key por elemento en un key por índice sobre [items]. */
class WaitlistItemsDefault2(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside items throws instead of yielding a key.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
