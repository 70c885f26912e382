package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Body para crear un producto.
 */
@Serializable
data class CreateProductBody(
    val name: String,
    val price: Double,
    val sku: String? = null,
    /** GTIN / código de barras. */
    val gtin: String? = null,
    val categoryId: String? = null,
    val type: String,
    val description: String? = null,
    val taxRate: Double,
    val trackInventory: Boolean,
    /** Duración en minutos. */
    val durationMinutes: Int? = null,
    /** Capacidad. */
    val maxParticipants: Int? = null,
    val soldByWeight: Boolean = false,
)
