package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Response after redeeming points.
 */
@Serializable
data class RedeemResult(
    val pointsRedeemed: Int = 0,
    val discountAmount: Double = 0.0,
    val newBalance: Int = 0
)
