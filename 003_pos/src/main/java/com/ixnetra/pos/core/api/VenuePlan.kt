package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * Proyección del plan del venue: nivel (texto libre) y si está exento del gating por plan.
 */
@Serializable
data class VenuePlan(
    val tier: String? = null,
    val exempt: Boolean = false,
)
