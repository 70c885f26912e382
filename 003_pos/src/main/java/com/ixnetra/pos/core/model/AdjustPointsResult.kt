/*
 * Serializable holder for the new points balance; a missing field decodes as zero.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AdjustPointsResult(
    val newBalance: Int = 0,
)
