/*
 * Renders one order row of a lazy list followed by a divider, wiring row taps to selectOrder and
 * the reprint action to reprintReceipt. The order is read from items by index, and both callbacks
 * write into caller-owned state (selected, reprintStatus) rather than returning values.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ixnetra.pos.core.model.OrderSummary
import com.ixnetra.pos.ui.checkout.PaymentSession
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.OrderItemContent(
    index: Int,
    items: List<OrderSummary>,
    session: PaymentSession,
    scope: CoroutineScope,
    selected: MutableState<OrderSummary?>,
    reprintStatus: MutableState<String?>,
) {
    // Throws if index is outside items, so the index must come from this same list.
    val order = items[index]
    // Row callbacks are remembered per order; reprint also keys on session and scope.
    val onSelect: () -> Unit = remember(order) { { selectOrder(selected, order) } }
    val onReprint: () -> Unit =
        remember(session, scope, order) {
            { reprintReceipt(session, scope, reprintStatus, order) }
        }
    OrderRow(
        order = order,
        onClick = onSelect,
        onReprint = onReprint,
    )
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainer)
}
