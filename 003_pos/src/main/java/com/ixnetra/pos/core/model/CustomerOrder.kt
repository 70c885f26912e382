/*
 * Decodes one order summary; every field defaults to null, so absent keys don't fail.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * total keeps the raw JSON number or string unconverted.
 */
@Serializable
data class CustomerOrder(
    val id: String? = null,
    val orderNumber: String? = null,
    val createdAt: String? = null,
    val total: JsonPrimitive? = null,
    val status: String? = null,
)
