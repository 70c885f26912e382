package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Instructor asignado a una sesión de clase.
 */
@Serializable
data class ClassStaff(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
) {
    /** Nombre y apellido sin partes vacías; vacío si no hay ninguno. */
    val displayName: String
        get() = listOfNotNull(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
}
