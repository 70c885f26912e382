/*
 * Serializable shift record whose status string drives derived flags, matched ignoring case;
 * active means clocked in or on break, and the open break is one with no end time.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class TimeEntry(
    val id: String = "",
    val staffId: String = "",
    val clockInTime: String? = null,
    val clockOutTime: String? = null,
    val jobRole: String? = null,
    val totalHours: JsonPrimitive? = null,
    val breakMinutes: Int? = null,
    val status: String? = null,
    val staff: TimeEntryStaff? = null,
    val breaks: List<TimeEntryBreak> = emptyList(),
) {
    /**
     * A null status makes every flag false.
     */
    val isClockedIn: Boolean
        get() = status.equals("CLOCKED_IN", true)

    val isOnBreak: Boolean
        get() = status.equals("ON_BREAK", true)

    val isActive: Boolean
        get() = isClockedIn || isOnBreak

    /**
     * Returns the first break with a null endTime, or null if none.
     */
    fun getActiveBreak(): TimeEntryBreak? = breaks.find { it.endTime == null }
}
