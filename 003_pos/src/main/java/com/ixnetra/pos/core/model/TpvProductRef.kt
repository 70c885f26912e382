/*
 * Serializable product reference where both id and name default to null when absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TpvProductRef(
    val id: String? = null,
    val name: String? = null
)
