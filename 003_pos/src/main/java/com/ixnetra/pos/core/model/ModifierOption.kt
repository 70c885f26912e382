/*
 * Serializable record for one modifier choice; every field has a default, so absent JSON keys
 * still decode.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Price stays an unparsed JSON primitive, so a number or a string both fit.
 */
@Serializable
data class ModifierOption(
    val id: String = "",
    val name: String = "",
    val price: JsonPrimitive? = null,
    val isDefault: Boolean = false,
    val active: Boolean = true,
    val sortOrder: Int? = null
)
