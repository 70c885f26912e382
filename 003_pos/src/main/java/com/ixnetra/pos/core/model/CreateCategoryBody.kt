/*
 * Kotlinx-serializable data holding a required name, plus optional description and color
 * defaulting to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateCategoryBody(
    val name: String,
    val description: String? = null,
    val color: String? = null,
)
