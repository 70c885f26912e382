/*
 * A no-argument callback that clears the busy flag and error message, then sets enrolling to the
 * captured class session.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.MutableState

import com.ixnetra.pos.core.model.ClassSession

/** Clears the dialog state and opens enrollment for the class. */
class EnrollmentDialogReset(
    private val cls: ClassSession,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val enrolling: MutableState<ClassSession?>,
) : () -> Unit {
    override fun invoke() {
        dialogBusy.value = false
        dialogError.value = null
        // Set only after busy and error are reset, so stale values from an earlier attempt are
        // gone.
        enrolling.value = cls
    }
}
