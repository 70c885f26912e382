package com.ixnetra.pos.ui.reservas

/**
 * Un asistente sigue pendiente de llegada con status PENDING, CONFIRMED o sin status.
 */
fun attendeeIsPending(status: String?): Boolean = when (status?.uppercase()) {
    // Case is ignored, and a null status counts as pending.
    null, "PENDING", "CONFIRMED" -> true
    else -> false
}
