package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Period metrics for a summary period.
 *
 * `grossSales` is held as a raw [JsonPrimitive] so the value is kept exactly as received.
 */
@Serializable
data class PeriodMetricsWire(
    /** Gross sales for the period, as the raw JSON primitive. */
    val grossSales: JsonPrimitive? = null,
    val transactionCount: Int? = null,
)
