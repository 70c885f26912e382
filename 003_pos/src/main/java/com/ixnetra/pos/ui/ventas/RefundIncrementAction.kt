package com.ixnetra.pos.ui.ventas

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ixnetra.pos.core.model.OrderDetailItem

/** Raises the selected refund quantity of an item by one, up to the ordered quantity. */
internal class RefundIncrementAction(
    private val sel: Int,
    private val item: OrderDetailItem,
    private val qty: SnapshotStateMap<String, Int>,
    private val id: String,
    private val onClearError: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Caps at the ordered quantity: with quantity 3, sel 2 stores 3, sel 3 changes nothing and
        // keeps the error.
        if (sel < item.quantity) {
            qty[id] = sel + 1
            onClearError()
        }
    }
}
