package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Sales figures for a single period.
 */
@Serializable
data class PeriodSales(
    val period: String? = null,
    val periodLabel: String? = null,
    val grossSales: JsonPrimitive? = null,   // raw JSON primitive
    val transactionCount: Int? = null,
)
