package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Sales summary data: an optional overall `summary`, plus `byPaymentMethod`
 * and `byPeriod` breakdowns, each defaulting to empty when absent.
 */
@Serializable
data class SalesSummaryDataWire(
    val summary: SalesSummary? = null,
    val byPaymentMethod: List<SalesPaymentMethodBreakdown> = emptyList(),
    val byPeriod: List<PeriodSalesWire> = emptyList(),
)
