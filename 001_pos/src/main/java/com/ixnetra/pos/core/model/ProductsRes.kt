/*
 * Serializable product-list reply; an absent success field decodes as false, and message is null
 * when absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductsRes(
    val success: Boolean = false,
    val data: List<Product> = emptyList(),
    val message: String? = null
)
