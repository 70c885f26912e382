package com.ixnetra.pos.core.printing

/** A printer candidate found during network discovery. */
data class DiscoveredPrinter(
    val host: String,
    val port: Int = 9100,
    val name: String? = null,
)
