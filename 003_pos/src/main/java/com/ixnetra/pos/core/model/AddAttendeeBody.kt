package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Alta de un asistente a una sesión de clase: invitado por nombre o cliente existente.
 */
@Serializable
data class AddAttendeeBody(
    val name: String? = null,
    val partySize: Int = 1,
    val customerId: String? = null,
    val customerPhone: String? = null,
    val customerEmail: String? = null,
    val walkIn: Boolean = false,
)
