package com.ixnetra.pos.core.printing

import kotlinx.serialization.Serializable

// ============================================================================
// DATA TYPES
// ============================================================================

/**
 * Venue summary.
 */
@Serializable
data class BoundVenue(
    val id: String,
    val name: String,
    val type: String? = null,
    val slug: String? = null,
)
