/*
 * Holds one serializable floor element: its id, type and position, with optional size, rotation,
 * end point, label, color and area.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding can still build an instance when fields are missing.
 */
@Serializable
data class FloorElementInfo(
    val id: String = "",
    val type: String = "",
    val positionX: Double = 0.0,
    val positionY: Double = 0.0,
    val width: Double? = null,
    val height: Double? = null,
    val rotation: Int? = null,
    val endX: Double? = null,
    val endY: Double? = null,
    val label: String? = null,
    val color: String? = null,
    val areaId: String? = null,
)
