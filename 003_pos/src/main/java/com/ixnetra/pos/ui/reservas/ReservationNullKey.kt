package com.ixnetra.pos.ui.reservas

// Default item key/content type: none.
private object ReservationNullKey : (Any?) -> Nothing? {
    /**
     * Null makes the lazy list key rows by their position.
     */
    override fun invoke(it: Any?): Nothing? = null
}
