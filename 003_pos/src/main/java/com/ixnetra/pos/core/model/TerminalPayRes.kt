package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cobro aceptado por la terminal; con requestId se consulta o cancela.
 */
@Serializable
data class TerminalPayRes(
    val requestId: String = "",
)
