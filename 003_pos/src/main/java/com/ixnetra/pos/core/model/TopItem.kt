/*
 * Holds one product's name, category, units sold and gross sales decoded from JSON, with the
 * productName, categoryName and unitsSold keys mapped onto shorter property names.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every field defaults to null, so a row missing any key still decodes.
 */
@Serializable
/**
 * Top-item row.
 */
data class TopItem(
    @SerialName("productName")
    val name: String? = null,
    @SerialName("categoryName")
    val category: String? = null,
    @SerialName("unitsSold")
    val quantity: Double? = null,
    val grossSales: JsonPrimitive? = null
)
