/*
 * Holds one order with its line items and payments, decoded from JSON; every property has a
 * default, so absent keys decode as empty strings, nulls or empty lists.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * The total is kept as a JsonPrimitive, so a JSON number or a quoted string both decode without
 * conversion.
 */
@Serializable
data class OrderDetail(
    val id: String = "",
    val orderNumber: String = "",
    val status: String? = null,
    val paymentStatus: String? = null,
    val total: JsonPrimitive? = null,
    val items: List<OrderDetailItem> = emptyList(),
    val payments: List<OrderDetailPayment> = emptyList(),
)
