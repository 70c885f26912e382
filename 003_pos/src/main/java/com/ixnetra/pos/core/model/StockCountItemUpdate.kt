package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * New counted value for a single stock count item.
 */
@Serializable
data class StockCountItemUpdate(
    val id: String,
    val counted: Double,
)
