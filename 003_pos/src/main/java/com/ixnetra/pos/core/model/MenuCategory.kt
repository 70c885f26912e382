package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Categoría del menú/catálogo.
 */
@Serializable
data class MenuCategory(
    val id: String,
    val name: String,
    val slug: String? = null,
    val description: String? = null,
    val color: String? = null,
    /** Null cuenta como activa; solo un false explícito la oculta. */
    val active: Boolean? = null,
)
