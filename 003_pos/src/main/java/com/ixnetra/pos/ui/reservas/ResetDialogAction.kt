/*
 * Prepares dialog state for editing one class session: it clears the busy flag and any earlier
 * error, then sets editingClass to that session.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession

internal class ResetDialogAction(
    private val cls: ClassSession,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val editingClass: MutableState<ClassSession?>,
) : () -> Unit {
    override fun invoke() {
        dialogBusy.value = false
        dialogError.value = null
        editingClass.value = cls
    }
}
