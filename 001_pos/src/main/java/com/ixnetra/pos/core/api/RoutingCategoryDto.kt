package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/** Category with its current routing. */
@Serializable
data class RoutingCategoryDto(
    val id: String,
    val name: String,
    val printStationId: String? = null,
)
