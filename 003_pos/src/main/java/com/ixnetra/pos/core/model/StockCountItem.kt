package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Line item inside a stock count.
 */
@Serializable
data class StockCountItem(
    val id: String = "",
    val productId: String = "",
    val productName: String = "",
    val expected: Double = 0.0,
    val counted: Double = 0.0,
    val difference: Double = 0.0,
)
