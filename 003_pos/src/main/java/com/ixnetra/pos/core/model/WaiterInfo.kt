package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Mesero de la orden de una mesa.
 */
@Serializable
data class WaiterInfo(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
)
