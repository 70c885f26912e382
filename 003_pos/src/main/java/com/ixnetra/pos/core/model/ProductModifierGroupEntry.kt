package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Grupo de modificadores de un producto con su orden de aparición.
 */
@Serializable
data class ProductModifierGroupEntry(
    val displayOrder: Int? = null,
    val group: ModifierGroupData? = null,
)
