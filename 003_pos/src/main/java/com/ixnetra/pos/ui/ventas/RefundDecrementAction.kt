package com.ixnetra.pos.ui.ventas

import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Lowers the selected refund quantity of an item by one, never below zero. */
internal class RefundDecrementAction(
    private val sel: Int,
    private val qty: SnapshotStateMap<String, Int>,
    private val id: String,
    private val onClearError: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // sel is fixed when the action is built, so repeated calls write the same sel - 1.
        if (sel > 0) {
            qty[id] = sel - 1
            onClearError()
        }
    }
}
