/*
 * Serializable payload with a required name, while description and color default to null when
 * omitted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateCategoryBody(
	val name: String,
	val description: String? = null,
	val color: String? = null
)
