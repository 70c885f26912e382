/*
 * Key function that ignores its argument and always returns null.
 */
package com.ixnetra.pos.ui.catalogo

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(num: Any?): Any? = null
}
