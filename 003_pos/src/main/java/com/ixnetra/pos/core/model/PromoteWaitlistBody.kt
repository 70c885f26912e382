package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Pasa una entrada de la lista de espera a reservación.
 */
@Serializable
data class PromoteWaitlistBody(
    val startsAt: String? = null,
    val tableId: String? = null,
)
