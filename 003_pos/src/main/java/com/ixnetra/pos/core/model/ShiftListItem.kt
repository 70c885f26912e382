/*
 * Holds one shift summary decoded with kotlinx.serialization, where every field has a default, so
 * JSON that lacks a key still decodes.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Amounts are kept as JsonPrimitive, so a JSON number or a string is stored as it came, and
 * callers parse it themselves.
 */
@Serializable
data class ShiftListItem(
    val id: String = "",
    val startTime: String? = null,
    val endTime: String? = null,
    val status: String? = null,
    val startingCash: JsonPrimitive? = null,
    val endingCash: JsonPrimitive? = null,
    val cashDifference: JsonPrimitive? = null,
    val totalSales: JsonPrimitive? = null,
    val totalTips: JsonPrimitive? = null,
    val totalOrders: Int? = null,
    val totalCashPayments: JsonPrimitive? = null,
    val totalCardPayments: JsonPrimitive? = null,
    val tipsSum: JsonPrimitive? = null,
    val paymentSum: JsonPrimitive? = null,
    val avgTipPercentage: JsonPrimitive? = null,
    val notes: String? = null,
    val staff: ShiftStaff? = null,
)
