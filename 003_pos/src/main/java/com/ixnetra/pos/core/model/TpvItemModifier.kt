/*
 * Holds a chosen modifier's name and price. Price stays a raw JsonPrimitive, so either a JSON
 * number or a string decodes.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
/**
 * Selected item modifier.
 */
data class TpvItemModifier(
    val name: String? = null,
    val price: JsonPrimitive? = null
)
