package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Crear reserva desde el POS.
 *
 * Los campos opcionales que son `null` no se serializan; [channel] solo se
 * serializa cuando difiere de "PHONE".
 */
@Serializable
data class CreateReservationBody(
    val startsAt: String,

    val endsAt: String,

    /** Duración de la reserva. */
    val duration: Int,

    val guestName: String? = null,

    val guestPhone: String? = null,

    val partySize: Int? = null,

    /** Pin opcional a una mesa específica. */
    val tableId: String? = null,

    val productId: String? = null,

    /** Carrito multi-producto. */
    val productIds: List<String>? = null,

    val windowSemantics: String? = null,

    val allowOverCapacity: Boolean? = null,

    val assignedStaffId: String? = null,

    /** Canal de origen. Default "PHONE". */
    val channel: String? = "PHONE",

    val specialRequests: String? = null,
)
