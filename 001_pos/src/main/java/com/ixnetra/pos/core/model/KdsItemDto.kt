/*
 * Serializable kitchen-display item where absent JSON keys take the defaults, so a missing
 * quantity becomes one.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class KdsItemDto(
    val id: String = "",
    val productName: String = "",
    val quantity: Int = 1,
    val modifiers: List<String> = emptyList(),
    val notes: String? = null,
)
