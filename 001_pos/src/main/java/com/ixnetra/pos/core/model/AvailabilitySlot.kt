/*
 * Serializable time window holding the tables and staff free between two time strings.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates absent keys.
 */
@Serializable
data class AvailabilitySlot(
    val startsAt: String = "",
    val endsAt: String = "",
    val availableTables: List<AvailTable> = emptyList(),
    val availableStaff: List<AvailStaff> = emptyList()
)
