package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Alta rápida de un cliente desde la caja (al menos teléfono o correo).
 */
@Serializable
data class QuickCreateCustomerBody(
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
    val email: String? = null,
)
