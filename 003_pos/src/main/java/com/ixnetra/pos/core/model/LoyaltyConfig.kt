/*
 * Serializable loyalty program settings whose defaults describe an inactive program with zero
 * rates and no point expiry.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts input that omits any key.
 */
@Serializable
data class LoyaltyConfig(
    val active: Boolean = false,
    val redemptionRate: Double = 0.0,
    val minPointsRedeem: Int = 0,
    val pointsPerDollar: Double = 0.0,
    val pointsPerVisit: Int = 0,
    val pointsExpireDays: Int? = null,
)
