/*
 * Serializable time-entry response; missing fields decode as success with an empty entry list.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TimeEntriesRes(
    val success: Boolean = true,
    val data: List<TimeEntry> = emptyList(),
)
