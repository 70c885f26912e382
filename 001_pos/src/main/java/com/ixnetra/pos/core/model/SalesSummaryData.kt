/*
 * Holds an optional sales summary plus breakdowns by payment method and by period.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults let missing fields decode as null or empty lists.
 */
@Serializable
data class SalesSummaryData(
    val summary: SalesSummary? = null,
    val byPaymentMethod: List<SalesPaymentMethodBreakdown> = emptyList(),
    val byPeriod: List<PeriodSales> = emptyList()
)
