/*
 * Serializable response carrying a success flag and a list of stock counts that is empty when
 * missing.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StockCountsRes(
    val success: Boolean = false,
    val counts: List<StockCount> = emptyList()
)
