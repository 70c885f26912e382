/*
 * A serializable coupon record: only id is required, and every other field defaults to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * minPurchaseAmount stays a raw JsonPrimitive, so it accepts either a JSON number or a JSON
 * string.
 */
@Serializable
data class CouponCode(
    val id: String,
    val code: String? = null,
    val discountId: String? = null,
    val maxUses: Int? = null,
    val maxUsesPerCustomer: Int? = null,
    val minPurchaseAmount: JsonPrimitive? = null,
    val currentUses: Int? = null,
    val validFrom: String? = null,
    val validUntil: String? = null,
    val active: Boolean? = null,
)
