package com.ixnetra.pos.core.printing

/**
 * Result of a single printer target send.
 */
data class TargetSend(
    val stationId: String?,
    val stationLabel: String,
    val printerTarget: String?,
    val copyIndex: Int,
    val status: SendStatus,
    val printerConfig: PrinterConfig?,
)
