/*
 * Wraps shift summary data with a success flag, both defaulted when absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ShiftSummaryRes(
    val success: Boolean = true,
    val data: ShiftSummaryData = ShiftSummaryData(),
)
