package com.ixnetra.pos.ui.reservas

// Extracted lambda from CreateClassDialog
internal object CreateClassDialogItems1 : Function1<Any?, Any?> {
    /**
     * Always returns null, whatever item it is given, including null.
     */
    override fun invoke(it: Any?): Any? = null
}
