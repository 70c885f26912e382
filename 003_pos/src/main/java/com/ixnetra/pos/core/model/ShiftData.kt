/*
 * Holds one shift's times, status, money totals and notes for kotlinx.serialization; every field
 * has a default, so absent JSON keys decode as an empty id or null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Money fields are JsonPrimitive, so amounts arrive as JSON numbers or strings alike.
 */
@Serializable
data class ShiftData(
    val id: String = "",
    val startTime: String? = null,
    val endTime: String? = null,
    val status: String? = null,
    val startingCash: JsonPrimitive? = null,
    val endingCash: JsonPrimitive? = null,
    val cashDifference: JsonPrimitive? = null,
    val cashDeclared: JsonPrimitive? = null,
    val cardDeclared: JsonPrimitive? = null,
    val totalSales: JsonPrimitive? = null,
    val totalTips: JsonPrimitive? = null,
    val totalOrders: Int? = null,
    val totalCashPayments: JsonPrimitive? = null,
    val totalCardPayments: JsonPrimitive? = null,
    val notes: String? = null
)
