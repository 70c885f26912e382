package com.ixnetra.pos.core.model

/**
 * Catalog option with an optional type and duration in minutes.
 */
data class ServiceOption(
    val id: String,
    val name: String,
    val type: String? = null,
    val durationMinutes: Int? = null,
)
