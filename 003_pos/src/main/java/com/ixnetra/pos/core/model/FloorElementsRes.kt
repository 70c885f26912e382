/*
 * Carries a list of FloorElementInfo instead; absent data decodes as an empty list, never null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FloorElementsRes(
    val success: Boolean = true,
    val data: List<FloorElementInfo> = emptyList(),
    val message: String? = null
)
