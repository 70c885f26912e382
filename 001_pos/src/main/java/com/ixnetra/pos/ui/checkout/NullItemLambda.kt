package com.ixnetra.pos.ui.checkout

/** Function that ignores its argument and always returns null. */
object NullItemLambda : (Any?) -> Any? {
    /**
     * Returns null for every argument, including null; the argument is never read.
     */
    override fun invoke(p1: Any?): Any? = null
}
