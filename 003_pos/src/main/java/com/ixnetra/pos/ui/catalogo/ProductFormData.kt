package com.ixnetra.pos.ui.catalogo

// ─── Product form ────────────────────────────────────────────────────────────

/** Raw field values collected by the form. */
data class ProductFormData(
    val name: String,
    val description: String?,
    val type: String,
    val categoryId: String,
    val sku: String?,
    val gtin: String?,
    val priceText: String,
    val costText: String,
    val taxRate: Double,
    val trackInventory: Boolean,
    val inventoryMethod: String?,
    val unit: String?,
    val durationMinutes: Int?,
    val maxParticipants: Int?,
    val active: Boolean,
)
