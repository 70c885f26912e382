package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Persona del staff libre en un horario disponible.
 */
@Serializable
data class AvailStaff(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
)
