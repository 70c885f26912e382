/*
 * Immutable snapshot of a discount form's fields, with every numeric input held as raw text, not
 * as parsed numbers.
 */
package com.ixnetra.pos.ui.catalogo

data class DiscountFormData(
    val id: String?,
    val name: String,
    val description: String,
    val type: String,
    val valueText: String,
    val scope: String,
    val targetItemIds: List<String>,
    val targetCategoryIds: List<String>,
    val minPurchaseText: String,
    val maxDiscountText: String,
    val validFrom: String,
    val validUntil: String,
    val maxTotalUsesText: String,
    val maxUsesPerCustomerText: String,
    val requiresApproval: Boolean,
    val active: Boolean,
)
