package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState

/**
 * Reset the void dialog so the now-authorised void can open it pre-loaded with [iid]:
 * clears the busy/error flags and stamps the target item id.
 */
private class ResetVoidDialog(
    private val iid: String,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val voidingItemId: MutableState<String?>,
) : () -> Unit {
    /** Clears dialog state and targets the void dialog at [iid]. */
    override fun invoke() {
        // Clear any busy flag or error left from an earlier use, so the dialog for iid opens idle.
        dialogBusy.value = false
        dialogError.value = null
        voidingItemId.value = iid
    }
}
