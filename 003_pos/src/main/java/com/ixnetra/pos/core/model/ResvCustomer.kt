package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cliente de una reservación o de la lista de espera.
 */
@Serializable
data class ResvCustomer(
    val id: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
)
