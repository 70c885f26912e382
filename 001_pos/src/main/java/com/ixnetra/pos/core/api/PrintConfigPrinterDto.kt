package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * One printer entry of the print configuration.
 */
@Serializable
data class PrintConfigPrinterDto(
    val id: String,
    val name: String,
    val connectionType: String = "NETWORK",
    val address: String? = null,
    val paperWidthMm: Int = 80,
    val charset: String? = null,
    val active: Boolean = true,
)
