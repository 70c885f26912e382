/*
 * Holds a product id and an integer quantity that kotlinx.serialization encodes or decodes under
 * these property names.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class PreviewItemBody(
    val productId: String,
    val quantity: Int,
)
