package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Reembolso emitido por artículos.
 */
@Serializable
data class IssueRefundData(
    val id: String? = null,
    val status: String? = null,
)
