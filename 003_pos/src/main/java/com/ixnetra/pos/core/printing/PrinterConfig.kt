package com.ixnetra.pos.core.printing

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses these defaults for any field absent when decoding.
 */
@Serializable
data class PrinterConfig(
  /** Selected printer target. */
  val target: String = "",
  /** Print mode; defaults to SPOOLER. */
  val mode: String = "SPOOLER",
  val autoPrintReceipt: Boolean = true,
  /** Whether to kick the cash drawer. */
  val kickDrawer: Boolean = true,
)
