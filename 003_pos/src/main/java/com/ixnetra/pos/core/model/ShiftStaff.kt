package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Datos del staff incluidos en el shift.
 * Solo id + display name (firstName/lastName) — suficiente para el UI.
 */
@Serializable
data class ShiftStaff(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
) {
    /**
     * Null or blank name parts are dropped, so one part shows alone; none shows "—".
     */
    val displayName: String
        get() = listOf(firstName, lastName)
            .mapNotNull { it?.takeIf { s -> s.isNotBlank() } }
            .joinToString(" ")
            .ifBlank { "—" }
}
