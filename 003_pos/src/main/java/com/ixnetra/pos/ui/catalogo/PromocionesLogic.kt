package com.ixnetra.pos.ui.catalogo

import com.ixnetra.pos.core.model.money

// ===== Pure validation functions (no Android dependencies) =====

/** Validates discount form. Returns null if valid, error message if not. */
fun validateDiscountForm(
    name: String,
    type: String,
    valueText: String,
    scope: String,
    targetCount: Int,
): String? {
    if (name.trim().isEmpty()) return "El nombre es requerido"
    // A comp skips the value check because its stored value is always forced to 100.
    if (type != "COMP") {
        val v = parseMoney(valueText)
        if (v == null || v <= 0) return "El valor debe ser mayor a 0"
    }
    if (scope == "ITEM" && targetCount == 0) return "Selecciona al menos 1 producto"
    if (scope == "CATEGORY" && targetCount == 0) return "Selecciona al menos 1 categoría"
    return null
}

/** Validates coupon form. Returns null if valid, error message if not. */
fun validateCouponForm(code: String, discountId: String?): String? {
    val codeRegex = Regex("^[A-Za-z0-9_-]{3,30}$")
    if (!code.matches(codeRegex)) {
        // A failed match reports length before characters. Only a code of 3 to 30 characters gets
        // the character-set message, so "a!" reports length.
        return if (code.length < 3 || code.length > 30)
            "El código debe tener entre 3 y 30 caracteres"
        else
            "El código solo puede contener letras, números, guiones y guiones bajos"
    }
    // Only the first failing rule is reported, so code errors hide a missing discount.
    if (discountId.isNullOrBlank()) return "Selecciona un descuento"
    return null
}

/** Formats a discount's value for display in the list. */
fun formatDiscountValue(type: String?, value: Double?): String = when (type) {
    "PERCENTAGE" -> if (value == null) "—" else "${if (value == value.toInt().toDouble()) value.toInt() else value}%"
    "FIXED_AMOUNT" -> if (value == null) "—" else value.money()
    "COMP" -> "Cortesía"
    else -> "—"
}

/** The human-readable label for a discount scope. */
fun scopeLabel(scope: String?): String = when (scope) {
    "ORDER" -> "Orden completa"
    "ITEM" -> "Producto"
    "CATEGORY" -> "Categoría"
    else -> "—"
}
