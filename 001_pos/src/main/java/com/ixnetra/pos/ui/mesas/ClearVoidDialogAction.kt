/*
 * Resets the dialog's busy and error state and records iid as the item being voided, as a reusable
 * no-argument action.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState

internal class ClearVoidDialogAction(
    private val iid: String,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val voidingItemId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // All three states are set in one call, so the dialog is never left busy or showing an old
        // error once an item is chosen.
        dialogBusy.value = false; dialogError.value = null; voidingItemId.value = iid
    }
}
