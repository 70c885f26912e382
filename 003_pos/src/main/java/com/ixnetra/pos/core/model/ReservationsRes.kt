package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Página de reservaciones.
 */
@Serializable
data class ReservationsRes(
    val success: Boolean = true,
    val data: List<Reservation> = emptyList(),
    val meta: ReservationsMeta? = null,
)
