/*
 * Key function that returns null for every item, whatever its value.
 */
package com.ixnetra.pos.ui.impresion

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
