/*
 * Serializable time slot with string start and end times plus available tables and staff; defaults
 * fill in any key missing from the JSON.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AvailabilitySlot(
    val startsAt: String = "",
    val endsAt: String = "",
    val availableTables: List<AvailTable> = emptyList(),
    val availableStaff: List<AvailStaff> = emptyList(),
)
