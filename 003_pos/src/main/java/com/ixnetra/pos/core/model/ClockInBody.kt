package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Registro de entrada del checador: quién y con qué PIN.
 */
@Serializable
data class ClockInBody(
    val staffId: String,
    val pin: String? = null,
)
