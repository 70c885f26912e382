/*
 * Marks the given order as the selected one by replacing selected's value.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.runtime.MutableState
import com.ixnetra.pos.core.model.OrderSummary

internal fun selectOrder(
    selected: MutableState<OrderSummary?>,
    order: OrderSummary,
) {
    selected.value = order
}
