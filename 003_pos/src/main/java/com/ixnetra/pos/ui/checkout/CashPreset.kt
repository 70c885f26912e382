/*
 * Holds one cash quick-pick option: amount in cents, display label, and whether it equals the
 * exact total.
 */
package com.ixnetra.pos.ui.checkout

data class CashPreset(
    val amountCents: Int,
    val label: String,
    val isExact: Boolean = false,
)
