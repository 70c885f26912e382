package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cortesía sobre líneas de la orden (como [VoidItemsBody]).
 */
@Serializable
data class CompItemsBody(
    val itemIds: List<String>,
    val reason: String,
    val staffId: String? = null,
    val expectedVersion: Int? = null,
)
