/*
 * Holds one order line for kotlinx serialization, keeping unit price and total as raw JSON
 * primitives, which accept either numeric or string values.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every property has a default, so decoding accepts objects with missing keys, and quantity then
 * falls back to 1.
 */
@Serializable
data class TpvOrderItem(
    val id: String? = null,
    val productName: String? = null,
    val product: TpvProductRef? = null,
    val quantity: Int = 1,
    val unitPrice: JsonPrimitive? = null,
    val total: JsonPrimitive? = null,
    val notes: String? = null,
    val modifiers: List<TpvItemModifier> = emptyList()
)
