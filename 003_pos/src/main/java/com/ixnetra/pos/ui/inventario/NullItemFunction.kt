/*
 * A shared item function that ignores its argument and always returns null.
 */
package com.ixnetra.pos.ui.inventario

internal object NullItemFunction : ((Any) -> Any?) {
    override fun invoke(it: Any): Any? = null
}
