package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Una línea que se agrega a una orden abierta (ronda de mesa).
 */
@Serializable
data class AddItemBody(
    val productId: String,
    val quantity: Int = 1,
    val modifierIds: List<String>? = null,
    val notes: String? = null,
)
