package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Opción de modificador elegida para una línea del carrito; el precio se guarda al elegirla.
 */
@Serializable
data class SelectedModifier(
    val groupId: String,
    val groupName: String,
    val modifierId: String,
    val modifierName: String,
    val priceInCents: Int = 0,
)
