package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Orden que quedó asignada a la mesa.
 */
@Serializable
data class AssignedOrderRef(
    val id: String = "",
    val orderNumber: String? = null,
)
