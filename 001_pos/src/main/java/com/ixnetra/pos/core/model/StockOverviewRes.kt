/*
 * Decodes a stock-overview reply into a success flag, a StockItem list, optional pagination and an
 * optional message.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so a JSON object missing any of these keys still decodes, giving
 * false, empty or null.
 */
@Serializable
data class StockOverviewRes(
    @SerialName("success") val success: Boolean = false,
    @SerialName("items") val items: List<StockItem> = emptyList(),
    @SerialName("pagination") val pagination: StockPagination? = null,
    @SerialName("message") val message: String? = null,
)
