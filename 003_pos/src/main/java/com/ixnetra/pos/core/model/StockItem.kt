package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Existencia de un producto en inventario.
 */
@Serializable
data class StockItem(
    val id: String = "",
    val name: String = "",
    val sku: String? = null,
    val gtin: String? = null,
    val categoryName: String? = null,
    val onHand: Double = 0.0,
    val unit: String? = null,
)
