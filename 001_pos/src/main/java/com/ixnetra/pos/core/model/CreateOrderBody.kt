package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Request body for creating a new order
 */
@Serializable
data class CreateOrderBody(
    val items: List<CreateOrderItemBody>,
    val staffId: String,
    val orderType: String = "TAKEOUT", // Default to takeout
    val source: String = "POS",
    val subtotal: Int,
    val tip: Int = 0,
    val total: Int,
    val discount: Int? = null,
    val note: String? = null,
    val externalId: String? = null,
    /** Clave de idempotencia del alta, nueva en cada intento. */
    val idempotencyKey: String? = null,
)
