package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Persona del staff de un registro de checador.
 */
@Serializable
data class TimeEntryStaff(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
)
