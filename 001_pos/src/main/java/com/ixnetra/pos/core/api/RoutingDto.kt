/*
 * Serializable routing data; every field has a default, so kotlinx decoding accepts input that
 * omits any key.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class RoutingDto(
    val categories: List<RoutingCategoryDto> = emptyList(),
    val products: List<RoutingProductDto> = emptyList(),
    val unroutedCategories: Int = 0,
    val hasDefault: Boolean = false,
)
