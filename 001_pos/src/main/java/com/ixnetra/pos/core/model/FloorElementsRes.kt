/*
 * Decodes floor elements with a status; absent fields default to success true, no elements and a
 * null message.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FloorElementsRes(
    val success: Boolean = true,
    val data: List<FloorElementInfo> = emptyList(),
    val message: String? = null,
)
