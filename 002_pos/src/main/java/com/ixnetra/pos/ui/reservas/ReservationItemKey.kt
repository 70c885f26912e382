package com.ixnetra.pos.ui.reservas

/**
 * Maps an index of the reservations list to the key of the item at that index.
 */
internal class ReservationItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The key lambda must give distinct keys, because the lazy list rejects duplicates.
     */
    override fun invoke(index: Int) = key(items[index])
}
