/*
 * Serializable response carrying a success flag and time entries, both defaulted when absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TimeEntriesRes(
    val success: Boolean = true,
    val data: List<TimeEntry> = emptyList()
)
