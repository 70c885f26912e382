/*
 * Serializable request body for creating one floor element, carrying its type, position and
 * optional size, rotation, end point, label and color.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Keys missing when decoding take these defaults: null, or zero for rotation.
 */
@Serializable
data class CreateFloorElementBody(
    val type: String,
    val positionX: Double,
    val positionY: Double,
    val width: Double? = null,
    val height: Double? = null,
    val rotation: Int = 0,
    val endX: Double? = null,
    val endY: Double? = null,
    val label: String? = null,
    val color: String? = null,
)
