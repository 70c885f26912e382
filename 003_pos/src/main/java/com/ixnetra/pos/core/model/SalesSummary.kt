/*
 * Holds a sales summary that kotlinx.serialization reads from or writes to JSON, keeping each
 * money figure as a raw JSON primitive rather than a fixed numeric type.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every field defaults to null, so a missing key decodes to null instead of failing, and three
 * properties map to JSON keys that differ from their names, such as totalCollected into
 * totalReceived.
 */
@Serializable
data class SalesSummary(
    val grossSales: JsonPrimitive? = null,
    val netSales: JsonPrimitive? = null,
    val averageTicket: JsonPrimitive? = null,
    val refunds: JsonPrimitive? = null,
    val discounts: JsonPrimitive? = null,
    val tips: JsonPrimitive? = null,
    val taxes: JsonPrimitive? = null,
    @SerialName("platformFees") val platformFee: JsonPrimitive? = null,
    @SerialName("staffCommissions") val staffCommission: JsonPrimitive? = null,
    @SerialName("totalCollected") val totalReceived: JsonPrimitive? = null,
    val netProfit: JsonPrimitive? = null,
    val transactionCount: Int? = null,
)
