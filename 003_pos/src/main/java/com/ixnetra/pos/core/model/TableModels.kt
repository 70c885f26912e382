package com.ixnetra.pos.core.model

import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.roundToInt

/**
 * Extension to get order total in pesos.
 */
val TableOrderInfo.totalPesos: Double
    get() = total.pesosOrZero

/**
 * Check if table has position defined (for floor plan layout).
 */
val TableInfo.hasPosition: Boolean
    get() = positionX != null && positionY != null

/**
 * Check if table is occupied (has active order).
 */
val TableInfo.isOccupied: Boolean
    get() = status == "OCCUPIED" && currentOrder != null

/**
 * Display name of the item: product name, then the referenced product's name, then a generic label.
 */
val TpvOrderItem.displayName: String
    get() = productName ?: product?.name ?: "Artículo"

/**
 * Get total in pesos.
 */
val TpvOrderItem.totalPesos: Double
    get() = total.pesosOrZero

/**
 * Get total in pesos.
 */
val TpvOrder.totalPesos: Double
    get() = total.pesosOrZero

/**
 * Get amount left to pay in pesos, falling back to the order total.
 */
val TpvOrder.amountLeftPesos: Double
    get() = amount_left?.content?.toDoubleOrNull() ?: totalPesos

// =============================================================================
// Price helpers (for flexible price parsing)
// =============================================================================

/**
 * Safely extract numeric content from JsonPrimitive.
 * Returns 0.0 if content is null or not a valid number.
 */
val JsonPrimitive?.pesosOrZero: Double
    get() = this?.content?.toDoubleOrNull() ?: 0.0

/**
 * Convert Double pesos to Int cents.
 * E.g., 450.50 -> 45050 cents
 */
fun pesosToCents(pesos: Double): Int = (pesos * 100).roundToInt()

/** Pesos de un monto flexible; lo mismo que [pesosOrZero]. */
val JsonPrimitive?.pesos: Double
    get() = pesosOrZero
