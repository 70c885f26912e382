package com.ixnetra.pos.ui.catalogo

/** Payload del formulario de alta/edicion de producto. */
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
    /** Producto vendido por peso. */
    val soldByWeight: Boolean = false,
)
