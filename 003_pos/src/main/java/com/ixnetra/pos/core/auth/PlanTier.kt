package com.ixnetra.pos.core.auth

/**
 * Niveles del plan comercial del venue, de menor a mayor ([rank]).
 */
enum class PlanTier(val rank: Int, val displayLabel: String) {
    FREE(0, "Gratis"),
    PRO(1, "Pro"),
    PREMIUM(2, "Premium");

    companion object {
        /** Lee el nivel guardado en settings (sin distinguir mayúsculas); null si falta o no se reconoce. */
        fun fromStorage(value: String?): PlanTier? =
            value?.trim()?.let { v -> entries.firstOrNull { it.name.equals(v, ignoreCase = true) } }
    }
}
