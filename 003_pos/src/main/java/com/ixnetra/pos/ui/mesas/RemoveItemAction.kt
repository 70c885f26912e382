/*
 * Packages the removal of one order item as a no-argument callback, capturing the item id,
 * coroutine scope, UI state holders, session and order, and handing them to removeItem when
 * invoked.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

/** Remove an order item. */
private class RemoveItemAction(
    private val iid: String,
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val panelError: MutableState<String?>,
    private val onOrderChanged: (TpvOrder) -> Unit,
    private val session: PaymentSession,
    private val order: TpvOrder,
) : () -> Unit {
    /** Removes [iid] from the order. */
    override fun invoke() {
        // No state is kept between calls, so each invocation forwards the same captured values.
        removeItem(scope, sending, panelError, onOrderChanged, session, order, iid)
    }
}
