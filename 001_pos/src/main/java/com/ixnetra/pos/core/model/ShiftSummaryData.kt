package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Shift summary: totals plus per-waiter tips, payment method breakdown and staff sales.
 */
@Serializable
data class ShiftSummaryData(
    val summary: ShiftSummaryTotals = ShiftSummaryTotals(),
    val waiterTips: List<WaiterTip> = emptyList(),
    val paymentMethods: List<PaymentMethodBreakdown> = emptyList(),
    val staffSales: List<StaffSales> = emptyList()
)
