/*
 * Each preset pairs an enum constant with the Spanish text shown for it.
 */
package com.ixnetra.pos.ui.caja

/** Date-range presets. */
enum class RangePreset(val label: String) {
    HOY("Hoy"),
    D7("7 días"),
    D30("30 días"),
    TODO("Todo"),
}
