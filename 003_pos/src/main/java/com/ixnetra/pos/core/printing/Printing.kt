package com.ixnetra.pos.core.printing

/**
 * Opciones de propina para el selector. Los porcentajes se filtran al rango
 * 1..100, sin duplicados y ordenados, y se antepone un 0 para la opción
 * "Sin propina". Si no queda ningún porcentaje válido, se usa el respaldo
 * por defecto 10, 15, 20.
 */
fun PosSettings.tipOptions(): List<Int> {
    val cleaned = tipPercents
        .filter { it in 1..100 }
        .distinct()
        .sorted()
    val percents = if (cleaned.isEmpty()) listOf(10, 15, 20) else cleaned
    // Example: tipPercents [20, 0, 10, 20, 150] gives [0, 10, 20]; the leading 0 is always
    // present.
    return listOf(0) + percents
}
