/*
 * Serializable body holding required X and Y coordinates as doubles.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTablePositionBody(
    val positionX: Double,
    val positionY: Double,
)
