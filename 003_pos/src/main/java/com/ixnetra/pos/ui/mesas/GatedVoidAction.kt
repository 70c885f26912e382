package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.ui.checkout.PaymentSession

/** Void one item — `canVoid` gate falls back to manager authorisation (then opens the void dialog). */
private class GatedVoidAction(
    private val session: PaymentSession,
    private val iid: String,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val voidingItemId: MutableState<String?>,
    private val managerAuthFor: MutableState<(() -> Unit)?>,
) : () -> Unit {
    /** Gates the void on `canVoid`, falling back to manager authorisation that opens the void dialog. */
    override fun invoke() {
        // Building ResetVoidDialog changes no state; dialog state changes only if gated invokes
        // it, with the canVoid result for session.role and managerAuthFor passed alongside.
        gated(
            managerAuthFor,
            Permissions.canVoid(session.role),
            ResetVoidDialog(iid, dialogBusy, dialogError, voidingItemId),
        )
    }
}
