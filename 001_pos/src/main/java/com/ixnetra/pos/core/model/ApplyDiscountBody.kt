package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Request body for applying a discount to an order.
 *
 * `reason` and `itemIds` are optional and left out of the payload when null.
 */
@Serializable
data class ApplyDiscountBody(
    val type: String,
    val value: Double,
    val staffId: String,
    val expectedVersion: Int,
    val reason: String? = null,
    val itemIds: List<String>? = null,
)
