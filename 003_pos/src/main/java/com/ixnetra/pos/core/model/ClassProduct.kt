/*
 * Serializable class product record; only id is non-null, the other fields default to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ClassProduct(
    val id: String = "",
    val name: String? = null,
    val duration: Int? = null,
    val maxParticipants: Int? = null,
)
