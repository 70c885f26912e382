package com.ixnetra.pos.core.model

// ═══════════════════════════════════════════════════════════════
// Propiedades derivadas de los modelos del backend. Cada producto trae
// sus grupos de modificadores anidados:
//
//   modifierGroups[] = { displayOrder, group { id, name,
//                                modifiers[] { id, name, price, ... } } }
//
// Los precios llegan como strings decimales ("0.00") y se parsean al usarlos.
// ═══════════════════════════════════════════════════════════════

val Product.value: Double get() = price?.content?.toDoubleOrNull() ?: 0.0

// Conversión a centavos (no cálculo).
val Product.priceInCents: Int get() = kotlin.math.round(value * 100).toInt()

/**
 * A missing category and a category without a name both show the same label.
 */
val Product.categoryName: String get() = category?.name ?: "Sin categoría"

/** ¿Tiene modificadores reales con opciones? */
val Product.hasModifiers: Boolean get() = modifierGroups.any { it.group?.modifiers?.isNotEmpty() == true }

/** Grupos con opciones, ordenados por displayOrder. */
val Product.sortedModifierGroups: List<ModifierGroupData>
    get() = modifierGroups
        .sortedBy { it.displayOrder ?: 0 }
        .mapNotNull { it.group }
        .filter { it.modifiers.isNotEmpty() }

/** Costo adicional de la opción; sin precio = sin costo extra. */
val ModifierOption.priceValue: Double get() = price?.content?.toDoubleOrNull() ?: 0.0

/** Conversión del costo adicional a centavos. */
val ModifierOption.priceInCents: Int get() = kotlin.math.round(priceValue * 100).toInt()

/** Solo formatea para mostrar. */
fun money(v: Double): String {
    // Rounding the absolute value keeps the division and remainder non-negative, so the sign is
    // added separately. For example, -2.5 gives 250 cents and "-$2.50".
    val cents = kotlin.math.round(kotlin.math.abs(v) * 100).toLong()
    val sign = if (v < 0) "-" else ""
    // padStart keeps two decimal digits, so 0.05 shows as "$0.05", not "$0.5".
    return sign + "\$" + (cents / 100) + "." + (cents % 100).toString().padStart(2, '0')
}

/**
 * 100.0 forces decimal division. For example, 1999 becomes 19.99 and shows as "$19.99".
 */
fun moneyCents(cents: Int): String = money(cents / 100.0)

/** Forma extensión de [money], como la llaman las pantallas. */
@JvmName("moneyOf")
fun Double.money(): String = money(this)

/** Forma extensión de [moneyCents], como la llaman las pantallas. */
@JvmName("moneyCentsOf")
fun Int.moneyCents(): String = moneyCents(this)
