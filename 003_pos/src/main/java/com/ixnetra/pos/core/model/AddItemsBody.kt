/*
 * Serializable body that carries a list of item entries with an integer version.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AddItemsBody(
    val items: List<AddItemBody>,
    val version: Int,
)
