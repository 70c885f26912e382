/*
 * Serializable date and slot list, where absent slots decode as an empty list rather than failing.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AvailabilityRes(
    val date: String? = null,
    val slots: List<AvailabilitySlot> = emptyList(),
)
