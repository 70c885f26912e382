package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.ui.shell.VenueCategory
import kotlin.random.Random

// ── Pure helpers ──────────────────────────────────────────────────────────────

/** 2-decimal decimal string -> Double, or null if invalid. */
fun parseMoney(raw: String): Double? {
    // Comma is accepted as a decimal separator after trimming, so " 12,5 " parses to 12.5.
    val s = raw.trim().replace(',', '.')
    if (!Regex("""^\d+(\.\d{1,2})?$""").matches(s)) return null
    return s.toDouble()
}

/** Returns an error message (Spanish) or null when valid. */
fun validateProductForm(name: String, priceText: String, hasCategories: Boolean): String? = when {
    name.trim().isEmpty() -> "El nombre es requerido"
    // A blank price passes; only non-blank text that fails parsing is an error. A missing name is
    // reported before this.
    priceText.isNotBlank() && parseMoney(priceText) == null -> "Precio no válido"
    !hasCategories -> "Crea una categoría primero"
    else -> null
}

/** Default product type for an industry. */
fun defaultProductType(category: VenueCategory): String = when (category) {
    VenueCategory.FOOD -> "FOOD_AND_BEV"
    VenueCategory.RETAIL -> "REGULAR"
    VenueCategory.SERVICES -> "APPOINTMENTS_SERVICE"
    VenueCategory.HOSPITALITY -> "REGULAR"
    VenueCategory.ENTERTAINMENT -> "REGULAR"
}

/** 8-char uppercase [A-Z0-9] SKU. `random` injectable so the shape is testable. */
fun autoSku(random: Random = Random.Default): String {
    val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    // 36 symbols over 8 positions gives 36^8, about 2.8 trillion, codes. Nothing here checks them
    // for uniqueness.
    return (1..8).map { chars[random.nextInt(chars.length)] }.joinToString("")
}

/**
 * True when any of these fields still has a value to persist, so a create request must be
 * followed by a PUT with the full payload.
 */
fun needsFollowUpPut(
    cost: Double?,
    active: Boolean,
    trackInventory: Boolean,
    inventoryMethod: String?,
    unit: String?,
): Boolean = when {
    cost != null -> true
    // An inactive product needs the follow-up even when no other field is set.
    !active -> true
    // Inventory details only matter when inventory tracking is on.
    trackInventory && inventoryMethod != null -> true
    trackInventory && unit != null -> true
    else -> false
}
