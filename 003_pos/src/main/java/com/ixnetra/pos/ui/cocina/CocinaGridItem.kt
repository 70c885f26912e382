/*
 * Renders one kitchen ticket in a lazy grid, chosen by its index. It passes the shared clock value
 * to KdsCard and flags the card as updating when the in-flight order id matches this ticket.
 */
package com.ixnetra.pos.ui.cocina

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.KdsOrderDto
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyGridItemScope.CocinaGridItem(
    index: Int,
    items: List<KdsOrderDto>,
    scope: CoroutineScope,
    session: PaymentSession,
    nowMs: MutableState<Long>,
    updatingOrderId: MutableState<String?>,
    orders: MutableState<List<KdsOrderDto>?>,
    error: MutableState<String?>,
) {
    val order: KdsOrderDto = items[index]
    // The advance lambda is kept across recompositions until the scope, session or ticket changes.
    // It passes the MutableState holders themselves, not snapshots of their values.
    KdsCard(
        order = order,
        nowMs = nowMs.value,
        updating = updatingOrderId.value == order.id,
        onAdvance = remember(scope, session, order) {
            { advance(scope, updatingOrderId, orders, session, error, order) }
        },
    )
}
