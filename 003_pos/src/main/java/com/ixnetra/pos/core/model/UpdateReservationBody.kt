package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Edición de una reservación; solo viajan los campos con valor.
 */
@Serializable
data class UpdateReservationBody(
    val guestName: String? = null,
    val guestPhone: String? = null,
    val partySize: Int? = null,
    val tableId: String? = null,
    val specialRequests: String? = null,
)
