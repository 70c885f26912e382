package com.ixnetra.pos.core.model

import java.util.UUID

/**
 * Línea del carrito. El precio unitario ya trae sus modificadores aparte en
 * [selectedModifiers]; un artículo por peso lleva [weightKg] y cantidad 1.
 */
data class CartItem(
    val type: CartItemType,
    val name: String,
    val unitPriceCents: Int,
    val quantity: Int = 1,
    val imageUrl: String? = null,
    val color: String? = null,
    val categoryId: String? = null,
    val selectedModifiers: List<SelectedModifier> = emptyList(),
    val itemNote: String? = null,
    val weightKg: Double? = null,
    val id: String = UUID.randomUUID().toString(),
) {
    /** Precio unitario en centavos, como lo pide [CreateOrderItemBody.unitPrice]. */
    val unitPrice: Int get() = unitPriceCents

    /** (unitario + modificadores) × cantidad, o × kilos si se vende por peso. */
    val totalCents: Int
        get() {
            val unit = unitPriceCents + selectedModifiers.sumOf { it.priceInCents }
            return weightKg?.let { kotlin.math.round(unit * it).toInt() } ?: (unit * quantity)
        }
}
