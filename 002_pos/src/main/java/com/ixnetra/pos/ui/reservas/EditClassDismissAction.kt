package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.ClassSession

// Opens the edit dialog for the given class with a cleared busy/error state.
class EditClassDismissAction(
    private val cls: ClassSession,
    private val dialogBusyState: MutableState<Boolean>,
    private val dialogErrorState: MutableState<String?>,
    private val editingClassState: MutableState<ClassSession?>,
) : () -> Unit {
    override fun invoke() {
        // Busy and error are cleared before the editing class is set, so the dialog does not open
        // with a stale spinner or message.
        reservationsScreenSetDialogBusy(dialogBusyState, false)
        reservationsScreenSetDialogError(dialogErrorState, null); reservationsScreenSetEditingClass(editingClassState, cls)
    }
}
