/*
 * Carries the fields for creating a discount as a kotlinx-serializable body, with type, scope and
 * validity dates held as plain strings.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded JSON, and default Json settings omit them when
 * encoding unless changed.
 */
@Serializable
data class CreateDiscountBody(
    val name: String,
    val type: String,
    val value: Double,
    val scope: String,
    val description: String? = null,
    val targetItemIds: List<String> = emptyList(),
    val targetCategoryIds: List<String> = emptyList(),
    val minPurchaseAmount: Double? = null,
    val maxDiscountAmount: Double? = null,
    val validFrom: String? = null,
    val validUntil: String? = null,
    val maxTotalUses: Int? = null,
    val maxUsesPerCustomer: Int? = null,
    val requiresApproval: Boolean = false,
    val active: Boolean = true,
)
