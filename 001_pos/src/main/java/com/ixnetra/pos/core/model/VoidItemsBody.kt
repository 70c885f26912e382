/*
 * Serializable payload naming the items to void, with a reason, staff id and expected version.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class VoidItemsBody(
    val itemIds: List<String>,
    val reason: String,
    val staffId: String,
    val expectedVersion: Int,
)
