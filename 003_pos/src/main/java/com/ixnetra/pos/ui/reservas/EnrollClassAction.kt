package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession

/**
 * Abrir el diálogo de inscribir a una clase.
 * Resetea el estado del dialog (busy/error) y fija la clase CAPTURADA en [enrolling].
 */
internal class EnrollClassAction(
    private val cls: ClassSession,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val enrolling: MutableState<ClassSession?>,
) : () -> Unit {
    /**
     * Clearing busy and error before setting enrolling keeps a stale spinner or message from an
     * earlier dialog out of the newly opened one.
     */
    override fun invoke() {
        dialogBusy.value = false
        dialogError.value = null
        enrolling.value = cls
    }
}
