package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Body item for creating an order. Only quantity is required.
 */
@Serializable
data class CreateOrderItemBody(
    val productId: String? = null,
    val name: String? = null,
    val unitPrice: Int? = null,
    val quantity: Int,
    val modifierIds: List<String>? = null,
    val notes: String? = null,
)
