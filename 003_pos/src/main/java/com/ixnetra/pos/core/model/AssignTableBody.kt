package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Abre (o toma) la orden de una mesa: mesa, mesero y comensales.
 */
@Serializable
data class AssignTableBody(
    val tableId: String,
    val staffId: String? = null,
    val covers: Int? = null,
)
