/*
 * Pairs a product name with an integer quantity as a kotlinx.serialization data class, using the
 * property names as keys.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class PreviewLineDto(
    val productName: String,
    val quantity: Int,
)
