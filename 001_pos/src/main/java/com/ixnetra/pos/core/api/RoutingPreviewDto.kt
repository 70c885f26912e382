/*
 * Serializable routing preview; missing keys decode as an empty plan list and false.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class RoutingPreviewDto(
    val plans: List<PreviewPlanDto> = emptyList(),
    val unrouted: Boolean = false,
)
