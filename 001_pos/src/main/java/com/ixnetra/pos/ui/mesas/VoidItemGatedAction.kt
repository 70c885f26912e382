/*
 * Builds a void-item callback that defers to gated, passing the managerAuthFor state, whether the
 * session's role can void, and a dialog reset for the chosen item.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.auth.Permissions
import com.ixnetra.pos.ui.checkout.PaymentSession

internal class VoidItemAction(
    private val session: PaymentSession,
    private val iid: String,
    private val dialogBusy: MutableState<Boolean>,
    private val dialogError: MutableState<String?>,
    private val voidingItemId: MutableState<String?>,
    private val managerAuthFor: MutableState<(() -> Unit)?>
) : () -> Unit {
    override fun invoke() {
        // A new ClearVoidDialogAction is built on each invocation, so it targets this instance's
        // iid every time.
        gated(managerAuthFor, Permissions.canVoid(session.role),
            ClearVoidDialogAction(iid, dialogBusy, dialogError, voidingItemId))
    }
}
