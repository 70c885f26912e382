/*
 * Ignores its argument and always returns null as the content type.
 */
package com.ixnetra.pos.ui.catalogo

internal object ProductListNoContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
