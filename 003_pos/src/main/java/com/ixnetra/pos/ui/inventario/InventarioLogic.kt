/*
 * Pure helpers for the inventory screen. visibleInventory runs each item through matchesSearch and
 * then the StockFilter check built on isOutOfStock. It then sorts out-of-stock items first, and
 * alphabetically by lowercased name after that. stockSummary counts with the same out-of-stock
 * rule, and stockLabel joins formatQty with unitAbbrev for display. No state is shared between
 * calls.
 */
package com.ixnetra.pos.ui.inventario

import com.ixnetra.pos.core.model.StockItem

import kotlin.math.roundToLong

/**
 * Zero or negative quantities count as out of stock, so the filter, sort and summary all agree on
 * that.
 */
fun isOutOfStock(item: StockItem): Boolean = item.onHand <= 0.0

/** Búsqueda sin distinguir mayúsculas en nombre, SKU, GTIN y categoría. */
fun matchesSearch(item: StockItem, query: String): Boolean {
    val needle = query.trim().lowercase()
    // A blank or whitespace-only query matches every item.
    if (needle.isEmpty()) return true
    return item.name.lowercase().contains(needle) ||
        item.sku?.lowercase()?.contains(needle) == true ||
        item.gtin?.lowercase()?.contains(needle) == true ||
        item.categoryName?.lowercase()?.contains(needle) == true
}

/** Aplica los filtros (búsqueda + disponibilidad) y ordena agotados primero, luego alfa. */
fun visibleInventory(items: List<StockItem>, query: String, filter: StockFilter): List<StockItem> =
    items.filter { matchesSearch(it, query) }
        .filter {
            when (filter) {
                StockFilter.ALL -> true
                StockFilter.IN_STOCK -> !isOutOfStock(it)
                StockFilter.OUT -> isOutOfStock(it)
            }
        }
        .sortedWith(compareByDescending<StockItem> { isOutOfStock(it) }.thenBy { it.name.lowercase() })

fun stockSummary(items: List<StockItem>) = StockSummary(
    tracked = items.size,
    outOfStock = items.count { isOutOfStock(it) },
)

/** Cantidad de existencia sin ceros decimales espurios: 12.0 → "12", 2.5 → "2.5", 0.333 → "0.333". */
fun formatQty(value: Double): String {
    // Rounds to three decimals first, e.g. 2.49999 becomes 2500 / 1000.0 = 2.5, so float noise
    // does not show.
    val rounded = (value * 1000).roundToLong() / 1000.0
    return if (rounded == rounded.toLong().toDouble()) rounded.toLong().toString() else rounded.toString()
}

/** Abreviatura de la unidad ("g", "kg", "L", …); la desconocida se devuelve en minúsculas. */
fun unitAbbrev(unit: String?): String = when (unit?.uppercase()) {
    "GRAM", "GRAMS", "G" -> "g"
    "KILOGRAM", "KILOGRAMS", "KG" -> "kg"
    "MILLILITER", "MILLILITERS", "ML" -> "ml"
    "LITER", "LITERS", "LITRE", "LITRES", "L" -> "L"
    "POUND", "POUNDS", "LB" -> "lb"
    "OUNCE", "OUNCES", "OZ" -> "oz"
    "PACKAGE", "PACKAGES", "PACK" -> "paq"
    "BOX", "BOXES" -> "caja"
    "BOTTLE", "BOTTLES" -> "bot"
    "CAN", "CANS" -> "lata"
    "UNIT", "UNITS", "EACH", "PIECE", "PIECES" -> "pz"
    // A missing or empty unit yields an empty abbreviation, which stockLabel treats as having no
    // unit.
    null, "" -> ""
    else -> unit.orEmpty().lowercase()
}

fun stockLabel(item: StockItem): String {
    val qty = formatQty(item.onHand)
    val unit = unitAbbrev(item.unit)
    // Omits the space when there is no unit, e.g. 12.0 with a null unit shows "12".
    return if (unit.isEmpty()) qty else "$qty $unit"
}
