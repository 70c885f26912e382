package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * One station of the print configuration: the printer it prints on and how many copies.
 * An inactive station receives no routed lines.
 */
@Serializable
data class PrintConfigStationDto(
    val id: String,
    val name: String,
    val printerId: String? = null,
    val copies: Int = 1,
    val active: Boolean = true,
)
