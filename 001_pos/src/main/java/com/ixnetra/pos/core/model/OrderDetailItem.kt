/*
 * Serializable order line item where every field has a default, so absent JSON keys decode as
 * null, one or empty.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * total stays a raw JsonPrimitive, so either a quoted or a numeric value decodes unchanged.
 */
@Serializable
data class OrderDetailItem(
    val id: String? = null,
    val productName: String? = null,
    val quantity: Int = 1,
    val total: JsonPrimitive? = null,
    val notes: String? = null,
    val modifiers: List<OrderDetailModifier> = emptyList(),
)
