package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Request body to redeem loyalty points at a checkout order.
 */
@Serializable
data class RedeemPointsBody(
    val points: Int,
    val orderId: String
)
