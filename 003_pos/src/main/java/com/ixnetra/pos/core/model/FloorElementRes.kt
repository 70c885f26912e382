/*
 * Serializable wrapper with a success flag, optional FloorElementInfo and message; absent fields
 * take their defaults.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FloorElementRes(
    val success: Boolean = true,
    val data: FloorElementInfo? = null,
    val message: String? = null
)
