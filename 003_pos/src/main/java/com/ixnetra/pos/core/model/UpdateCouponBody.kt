package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Edición de un cupón; se envía con updateCouponPayload (el código solo si tiene valor).
 */
@Serializable
data class UpdateCouponBody(
    val code: String? = null,
    val maxUses: Int? = null,
    val maxUsesPerCustomer: Int? = null,
    val minPurchaseAmount: Double? = null,
    val validFrom: String? = null,
    val validUntil: String? = null,
    val active: Boolean = true,
)
