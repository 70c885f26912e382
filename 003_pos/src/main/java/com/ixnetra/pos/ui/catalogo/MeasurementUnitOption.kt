/*
 * Measurement units, each with a Spanish display label and a short abbreviation.
 */
package com.ixnetra.pos.ui.catalogo

/**
 * Declaration order sets ordinal and values() order, from UNIT to DOZEN.
 */
enum class MeasurementUnitOption(val label: String, val abbreviation: String) {
    UNIT("Unidad", "u"),
    PIECE("Pieza", "pza"),
    KILOGRAM("Kilogramo", "kg"),
    GRAM("Gramo", "g"),
    LITER("Litro", "L"),
    MILLILITER("Mililitro", "ml"),
    OUNCE("Onza", "oz"),
    POUND("Libra", "lb"),
    DOZEN("Docena", "doc"),
}
