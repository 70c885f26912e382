/*
 * Serializable payload of a product name and quantity; omitted modifiers or notes decode as null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class KdsItemBody(
    val productName: String,
    val quantity: Int,
    val modifiers: List<String>? = null,
    val notes: String? = null,
)
