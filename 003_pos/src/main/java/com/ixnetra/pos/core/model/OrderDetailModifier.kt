/*
 * Serializable order modifier whose fields default to null when absent; price stays a raw JSON
 * primitive, so a number or a string both decode.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class OrderDetailModifier(
    val name: String? = null,
    val price: JsonPrimitive? = null,
)
