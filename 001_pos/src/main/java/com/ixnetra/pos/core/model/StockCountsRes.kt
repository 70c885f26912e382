/*
 * Decodes a stock-counts reply into a success flag and a StockCount list, which become false and
 * empty when their JSON keys are absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StockCountsRes(
    @SerialName("success") val success: Boolean = false,
    @SerialName("counts") val counts: List<StockCount> = emptyList(),
)
