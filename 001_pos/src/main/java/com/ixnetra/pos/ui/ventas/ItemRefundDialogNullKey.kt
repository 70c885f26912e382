package com.ixnetra.pos.ui.ventas

/** Función por defecto de `items`: devuelve null para cualquier item. */
internal object ItemRefundDialogNullKey : (Any?) -> Any? {
    /**
     * Returning null leaves keying to the lazy list's default, the position.
     */
    override fun invoke(item: Any?): Any? = null
}
