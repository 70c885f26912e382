/*
 * Serializable body for creating a stock count; an omitted type defaults to FULL.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateStockCountBody(val type: String = "FULL")
