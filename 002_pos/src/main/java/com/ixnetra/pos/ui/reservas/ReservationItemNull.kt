package com.ixnetra.pos.ui.reservas

/** Default content type for the reservations list items: always null. */
internal object ReservationItemNull : (Any?) -> Nothing? {
    /**
     * Sharing one null type lets the lazy list reuse any row's composition for any other item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
