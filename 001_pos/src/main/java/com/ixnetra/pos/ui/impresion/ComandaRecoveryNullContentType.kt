package com.ixnetra.pos.ui.impresion

/** Content type used when the list gives none: every item has a null type. */
internal object ComandaRecoveryNullContentType : (Any?) -> Any? {
    /**
     * Every row gets the same null type, whatever the item.
     */
    override fun invoke(item: Any?): Any? = null
}
