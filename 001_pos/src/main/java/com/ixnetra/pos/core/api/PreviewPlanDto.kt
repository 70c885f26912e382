package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/** Plan derivado para una partida del preview (un destino + sus líneas). */
@Serializable
data class PreviewPlanDto(
    val stationId: String? = null,
    val stationName: String? = null,
    val unrouted: Boolean = false,
    val lines: List<PreviewLineDto> = emptyList(),
)
