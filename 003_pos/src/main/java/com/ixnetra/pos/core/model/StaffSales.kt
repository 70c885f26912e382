/*
 * Holds one staff member's sales, order count and tip totals as a serializable record.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Sales and tips stay raw JSON primitives, so number or string values both decode; every field has
 * a default, so missing keys are allowed.
 */
@Serializable
data class StaffSales(
    val staffId: String = "",
    val name: String? = null,
    val totalSales: JsonPrimitive? = null,
    val totalOrders: Int? = null,
    val totalTips: JsonPrimitive? = null,
)
