package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cantidades contadas de un conteo de inventario.
 */
@Serializable
data class UpdateStockCountBody(
    val items: List<StockCountItemUpdate>,
)
