/*
 * Serializable request body for updating a product, where nullable fields and defaults cover the
 * optional attributes.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * On decoding, kotlinx.serialization throws if a property without a default is missing, while
 * absent optional ones become null, or false for soldByWeight.
 */
@Serializable
data class UpdateProductBody(
    val name: String,
    val description: String? = null,
    val type: String,
    val sku: String,
    val gtin: String? = null,
    val price: Double,
    val cost: Double? = null,
    val taxRate: Double,
    val active: Boolean,
    val trackInventory: Boolean,
    val categoryId: String,
    val durationMinutes: Int? = null,
    val inventoryMethod: String? = null,
    val unit: String? = null,
    val soldByWeight: Boolean = false,
)
