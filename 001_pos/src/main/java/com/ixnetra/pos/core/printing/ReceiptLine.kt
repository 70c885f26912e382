package com.ixnetra.pos.core.printing

/**
 * One receipt line; amounts are whole cents, e.g. 12.50 stored as 1250.
 */
data class ReceiptLine(
    val quantity: Int,
    val name: String,
    val totalCents: Int,
    // Adjustment labels, one per applied modifier.
    val modifiers: List<String> = emptyList(),
    // Optional weight/unit-price label for weight-mode lines.
    val weightLabel: String? = null,
)
