/*
 * Describes a discount as a kotlinx-serializable record in which every field but id has a default,
 * so JSON lacking those keys still decodes.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * The amounts are kept as JsonPrimitive, so a number or a quoted string is held as received, and
 * no type or scope rule is applied here.
 */
@Serializable
data class Discount(
    val id: String,
    val name: String? = null,
    val description: String? = null,
    val type: String? = null,
    val value: JsonPrimitive? = null,
    val scope: String? = null,
    val targetItemIds: List<String> = emptyList(),
    val targetCategoryIds: List<String> = emptyList(),
    val minPurchaseAmount: JsonPrimitive? = null,
    val maxDiscountAmount: JsonPrimitive? = null,
    val validFrom: String? = null,
    val validUntil: String? = null,
    val maxTotalUses: Int? = null,
    val maxUsesPerCustomer: Int? = null,
    val requiresApproval: Boolean? = null,
    val active: Boolean? = null,
)
