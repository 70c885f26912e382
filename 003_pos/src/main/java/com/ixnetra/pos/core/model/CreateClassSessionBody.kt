package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Alta de una sesión de clase de un producto.
 */
@Serializable
data class CreateClassSessionBody(
    val productId: String,
    val startsAt: String,
    val endsAt: String,
    val capacity: Int? = null,
    val assignedStaffId: String? = null,
    val internalNotes: String? = null,
)
