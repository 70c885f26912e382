package com.ixnetra.pos.ui.ventas

/** Default key selector for the refund item list: no explicit key. */
object RefundListKeyDefault : (Any?) -> Void? {
    /**
     * Every item gets null, so none has a key of its own.
     */
    override fun invoke(it: Any?): Void? = null
}
