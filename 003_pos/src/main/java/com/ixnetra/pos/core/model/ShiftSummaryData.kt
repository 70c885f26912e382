/*
 * Groups shift totals with tip, payment and staff-sales lists; defaults let kotlinx decode JSON
 * missing any key.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ShiftSummaryData(
    val summary: ShiftSummaryTotals = ShiftSummaryTotals(),
    val waiterTips: List<WaiterTip> = emptyList(),
    val paymentMethods: List<PaymentMethodBreakdown> = emptyList(),
    val staffSales: List<StaffSales> = emptyList(),
)
