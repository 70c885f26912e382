package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Alta de varias sesiones de clase a la vez.
 */
@Serializable
data class CreateClassBulkBody(
    val sessions: List<CreateClassSessionBody>,
)
