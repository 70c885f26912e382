/*
 * Serializable category record whose id, name and color all default to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: String? = null,
    val name: String? = null,
    val color: String? = null,
)
