/*
 * Holds one class session's times, seat counts, staff and reservations as a plain serializable
 * value.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when fields are absent; available is stored as given, not computed
 * from capacity and enrolled.
 */
@Serializable
data class ClassSession(
    val id: String = "",
    val productId: String = "",
    val product: ClassProduct? = null,
    val startsAt: String? = null,
    val endsAt: String? = null,
    val duration: Int? = null,
    val capacity: Int = 0,
    val enrolled: Int = 0,
    val available: Int = 0,
    val status: String? = null,
    val assignedStaff: ClassStaff? = null,
    val reservations: List<Reservation> = emptyList(),
)
