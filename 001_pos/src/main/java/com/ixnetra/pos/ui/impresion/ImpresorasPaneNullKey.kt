package com.ixnetra.pos.ui.impresion

/** Default content type: null for every item. */
object ImpresorasPaneNullKey : (Any?) -> Any? {
    /**
     * Every item gets the same type, so any item's composition can be reused for another.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
