/*
 * Captures everything needed to remove the item identified by iid from an order and defers the
 * work to removeItem when invoked with no arguments.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.TpvOrder
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

internal class RemoveItemAction(
    private val iid: String,
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val panelError: MutableState<String?>,
    private val onOrderChanged: (TpvOrder) -> Unit,
    private val session: PaymentSession,
    private val order: TpvOrder
) : () -> Unit {
    /**
     * Arguments follow removeItem's parameter order, with iid passed last, which differs from this
     * constructor's order.
     */
    override fun invoke() = removeItem(
        scope, sending, panelError, onOrderChanged, session, order, iid
    )
}
