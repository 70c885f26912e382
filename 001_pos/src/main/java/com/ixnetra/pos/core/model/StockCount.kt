/*
 * Serializable stock count whose absent fields fall back to empty strings, a null creation time,
 * or no items.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StockCount(
    val id: String = "", val status: String = "",
    val createdAt: String? = null, val items: List<StockCountItem> = emptyList()
)
