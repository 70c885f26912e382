/*
 * Holds one receipt item line, with its amount in integer cents and modifiers defaulting to empty.
 */
package com.ixnetra.pos.core.printing

data class ReceiptLine(
    val quantity: Int,
    val name: String,
    val totalCents: Int,
    val modifiers: List<String> = emptyList(),
)
