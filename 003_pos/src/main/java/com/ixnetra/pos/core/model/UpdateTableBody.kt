/*
 * Serializable table edit body; each field is optional and defaults to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateTableBody(
    val number: String? = null,
    val capacity: Int? = null,
    val shape: String? = null,
    val rotation: Int? = null,
)
