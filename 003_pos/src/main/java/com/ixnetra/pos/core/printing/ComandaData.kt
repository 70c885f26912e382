package com.ixnetra.pos.core.printing

/**
 * Data passed to the print function.
 */
data class ComandaData(
    val origin: String,
    val orderNumber: String?,
    val lines: List<ComandaLine>,
    val covers: Int? = null,
)
