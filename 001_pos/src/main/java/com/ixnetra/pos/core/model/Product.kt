package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Producto del catálogo.
 */
@Serializable
data class Product(
    val id: String,
    val name: String,
    val description: String? = null,
    /** Precio del producto. Puede ser `String` o `Number`. */
    val price: JsonPrimitive? = null,
    /** Tipo del producto. */
    val type: String? = null,
    val sku: String? = null,
    val barcode: String? = null,
    val gtin: String? = null,
    val imageUrl: String? = null,
    val color: String? = null,
    val categoryId: String? = null,
    val category: Category? = null,
    val active: Boolean? = null,
    val featured: Boolean? = null,
    val trackInventory: Boolean? = null,
    val availableQuantity: Int? = null,
    /** Grupos de modificadores aplicables a este producto. */
    val modifierGroups: List<ProductModifierGroupEntry> = emptyList(),
    /** Tipo de precio del producto. */
    val priceType: String? = null,
    /** Tasa de impuesto a nivel producto, `String | Number`. */
    val taxRate: JsonPrimitive? = null,
    /** Costo del producto, `String | Number`. */
    val cost: JsonPrimitive? = null,
    /** Duración en minutos para citas. */
    val durationMinutes: Int? = null,
    /** Máximo de participantes para experiencias. */
    val maxParticipants: Int? = null,
    /** Método de inventario del producto. */
    val inventoryMethod: String? = null,
    val unit: String? = null,
    /** Producto vendido por peso. Default `false`. */
    val soldByWeight: Boolean = false,
)
