/*
 * Serializable payload with a required integer points value and a required reason string.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AdjustPointsBody(
    val points: Int,
    val reason: String,
)
