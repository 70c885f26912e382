package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Alta de un cupón ligado a un descuento.
 */
@Serializable
data class CreateCouponBody(
    val discountId: String,
    val code: String,
    val maxUses: Int? = null,
    val maxUsesPerCustomer: Int? = null,
    val minPurchaseAmount: Double? = null,
    val validFrom: String? = null,
    val validUntil: String? = null,
    val active: Boolean = true,
)
