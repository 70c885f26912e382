/*
 * Ignores its argument and returns null for every item.
 */
package com.ixnetra.pos.ui.catalogo

internal object NullItemKey : Function1<Any?, Any?> {
    override operator fun invoke(it: Any?): Any? {
        return null
    }
}
