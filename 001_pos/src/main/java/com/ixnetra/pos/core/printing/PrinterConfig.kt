package com.ixnetra.pos.core.printing

import kotlinx.serialization.Serializable

/**
 * Serializable printer configuration.
 */
@Serializable
data class PrinterConfig(
    val target: String = "",
    val mode: String = "SPOOLER",
    val autoPrintReceipt: Boolean = true,
    val kickDrawer: Boolean = true,
    val paperWidthMm: Int = 80,
)
