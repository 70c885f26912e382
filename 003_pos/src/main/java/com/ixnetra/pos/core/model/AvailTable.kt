/*
 * Serializable table record in which every field has a default, so JSON missing any key still
 * decodes.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AvailTable(
    val id: String = "",
    val number: String? = null,
    val capacity: Int? = null,
)
