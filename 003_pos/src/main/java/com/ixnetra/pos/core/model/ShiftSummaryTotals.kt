/*
 * Serializable holder for a shift's summary totals; every field is optional and defaults to null
 * when absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Sales, tips and average tip stay raw JSON primitives, so either numeric or string values decode
 * unparsed.
 */
@Serializable
data class ShiftSummaryTotals(
    val totalSales: JsonPrimitive? = null,
    val totalTips: JsonPrimitive? = null,
    val ordersCount: Int? = null,
    val averageTipPercentage: JsonPrimitive? = null,
    val ratingsCount: Int? = null
)
