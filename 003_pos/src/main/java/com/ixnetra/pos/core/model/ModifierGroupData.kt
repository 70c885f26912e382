package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Grupo de modificadores con sus opciones.
 */
@Serializable
data class ModifierGroupData(
    val id: String = "",
    val name: String = "",
    val required: Boolean = false,
    val allowMultiple: Boolean = false,
    val minSelections: Int? = null,
    val maxSelections: Int? = null,
    val modifiers: List<ModifierOption> = emptyList(),
)
