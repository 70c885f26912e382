/*
 * Serializable print station record; fields absent when decoding default to one copy, order zero,
 * active, non-default, no printer.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class PrintStationDto(
    val id: String,
    val name: String,
    val printerId: String? = null,
    val printer: StationPrinterRef? = null,
    val copies: Int = 1,
    val isDefault: Boolean = false,
    val displayOrder: Int = 0,
    val active: Boolean = true,
)
