package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Resultado de inscribir a un asistente: la reservación creada dentro de la sesión.
 */
@Serializable
data class AddAttendeeRes(
    val reservation: Reservation? = null,
)
