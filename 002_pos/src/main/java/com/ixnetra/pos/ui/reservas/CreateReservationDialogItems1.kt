package com.ixnetra.pos.ui.reservas

// Extracted lambda from CreateReservationDialog
internal object CreateReservationDialogItems1 : Function1<Any?, Any?> {
    /**
     * Always returns null, whatever item it is given.
     */
    override fun invoke(it: Any?): Any? = null
}
