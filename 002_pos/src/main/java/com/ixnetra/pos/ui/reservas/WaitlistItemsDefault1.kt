package com.ixnetra.pos.ui.reservas

/** Default de contentType `{ null }`. */
object WaitlistItemsDefault1 : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type, so all rows count as one kind.
     */
    override fun invoke(item: Any?): Nothing? = null
}
