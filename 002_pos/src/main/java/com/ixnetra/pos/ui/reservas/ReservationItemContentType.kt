package com.ixnetra.pos.ui.reservas

/**
 * Maps an index of the reservations list to the content type of the item at that index.
 */
internal class ReservationItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * index must lie within items. Items with equal content types may reuse each other's
     * composition.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
