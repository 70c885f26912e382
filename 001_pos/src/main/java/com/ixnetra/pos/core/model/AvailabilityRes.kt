package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Availability response: an optional date and the slots available on it.
 */
@Serializable
data class AvailabilityRes(
    val date: String? = null,
    val slots: List<AvailabilitySlot> = emptyList(),
)
