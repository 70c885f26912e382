/*
 * Serializable response carrying a success flag and at most one stock count, both defaulting when
 * missing.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StockCountRes(
    val success: Boolean = false,
    val count: StockCount? = null
)
