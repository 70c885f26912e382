/*
 * Holds one order's list-level fields for kotlinx.serialization, and every property has a default,
 * so JSON that lacks any key still decodes.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * total stays a raw JsonPrimitive, so a number or a quoted string is kept as sent, with no
 * conversion.
 */
@Serializable
data class OrderSummary(
    val id: String = "",
    val orderNumber: String = "",
    val status: String? = null,
    val paymentStatus: String? = null,
    val type: String? = null,
    val source: String? = null,
    val total: JsonPrimitive? = null,
    val itemCount: Int? = null,
    val staffName: String? = null,
    val customerName: String? = null,
    val createdAt: String? = null,
)
