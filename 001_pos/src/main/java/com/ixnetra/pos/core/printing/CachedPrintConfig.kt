/*
 * Serializable snapshot of one venue's print config, with an optional version and its fetch time
 * in epoch milliseconds.
 */
package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.api.PrintConfigDto
import kotlinx.serialization.Serializable

@Serializable
data class CachedPrintConfig(
    val venueId: String,
    val config: PrintConfigDto,
    val version: String?,
    val fetchedAtEpochMs: Long,
)
