package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cambios de un elemento del plano (posición, tamaño, giro, texto, color); solo viajan los que tienen valor.
 */
@Serializable
data class UpdateFloorElementBody(
    val positionX: Double? = null,
    val positionY: Double? = null,
    val endX: Double? = null,
    val endY: Double? = null,
    val width: Double? = null,
    val height: Double? = null,
    val rotation: Int? = null,
    val label: String? = null,
    val color: String? = null,
)
