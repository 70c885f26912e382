package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so payloads that omit any key still decode.
 */
@Serializable
data class Reservation(
    val id: String = "",
    val confirmationCode: String? = null,
    val status: String? = null,
    val startsAt: String? = null,
    val endsAt: String? = null,
    val partySize: Int? = null,
    val guestName: String? = null,
    val guestPhone: String? = null,
    val guestEmail: String? = null,
    val channel: String? = null,
    val specialRequests: String? = null,
    val tableId: String? = null,
    val table: ResvTable? = null,
    val customer: ResvCustomer? = null
) {
    // Guest name first, then the customer's full name, else a placeholder
    val displayName: String
        get() = guestName?.takeIf { it.isNotBlank() }
            ?: listOfNotNull(customer?.firstName?.takeIf { it.isNotBlank() }, customer?.lastName?.takeIf { it.isNotBlank() })
                .joinToString(" ").ifBlank { "Sin nombre" }

    /**
     * A blank guest phone falls through to the customer's phone, which is returned without a blank
     * check; with neither, an empty string is returned.
     */
    val phone: String get() = guestPhone?.takeIf { it.isNotBlank() } ?: customer?.phone ?: ""

    /** Correo del invitado. */
    val email: String? get() = guestEmail

    /** Llegó sin reserva previa (canal WALK_IN). */
    val isWalkIn: Boolean get() = channel.equals("WALK_IN", ignoreCase = true)

    /** Estado final del flujo: cancelada, completada o no-show. */
    val isTerminal: Boolean get() = (status ?: "").uppercase() in setOf("CANCELLED", "COMPLETED", "NO_SHOW")
}
