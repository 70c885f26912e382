/*
 * Serializable break span; a missing start or end time decodes as null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TimeEntryBreak(
    val id: String = "",
    val startTime: String? = null,
    val endTime: String? = null,
)
