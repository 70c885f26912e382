package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/** Card metadata. */
@Serializable
data class CardDetails(
    val maskedPan: String? = null,
    val brand: String? = null,
    val entryMode: String? = null,
)
