/*
 * Serializable wire shape for one period's sales; absent fields default to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PeriodSalesWire(
    val period: String? = null,
    val periodLabel: String? = null,
    val metrics: PeriodMetricsWire? = null,
)
