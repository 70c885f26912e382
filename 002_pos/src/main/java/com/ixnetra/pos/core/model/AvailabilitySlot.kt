package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * A time slot with the tables and staff that can still be chosen in it.
 * [availableTables] and [availableStaff] default to empty lists when absent.
 *
 * **Fully-booked signal**: a slot with `available: false, reason: "FULL"`
 * marks a fully-booked slot; see [isFull].
 *
 * [available] defaults to `true`, so payloads without the field still
 * deserialise and report `available = true`.
 */
@Serializable
data class AvailabilitySlot(
    val startsAt: String = "",
    val endsAt: String = "",
    val availableTables: List<AvailTable> = emptyList(),
    val availableStaff: List<AvailStaff> = emptyList(),
    /** Whether the slot can be booked. Default true. */
    val available: Boolean = true,
    /** Why the slot is unavailable, e.g. `"FULL"`. */
    val reason: String? = null,
) {
    /**
     * Both conditions are needed: an unavailable slot with a null or different reason is not full,
     * and the comparison is case-sensitive, so "full" does not count.
     */
    val isFull: Boolean get() = !available && reason == "FULL"
}
