package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * A single item line in an order creation request.
 */
@Serializable
data class CreateOrderItemBody(
    val productId: String? = null,
    val name: String? = null,
    val unitPrice: Int? = null,
    val quantity: Int,
    val modifierIds: List<String>? = null,
    val notes: String? = null,
    val weightQuantity: Double? = null,
)
