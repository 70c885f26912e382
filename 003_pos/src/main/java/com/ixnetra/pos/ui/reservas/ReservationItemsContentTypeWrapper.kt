package com.ixnetra.pos.ui.reservas

// Maps an item index to the content type of the item at that index.
class ReservationItemsContentTypeWrapper(
    internal val contentType: (Any)->Any?,
    internal val items: List<Any>
) : (Int) -> Any? {
    /**
     * Index must be inside items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
