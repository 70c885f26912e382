/*
 * Serializable body carrying optional discount fields, where the nullable properties default to
 * null and the two id lists default to empty.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding, absent keys take these defaults, so a body without active yields true and one
 * without requiresApproval yields false.
 */
@Serializable
data class UpdateDiscountBody(
  val name: String? = null,
  val description: String? = null,
  val type: String? = null,
  val value: Double? = null,
  val scope: String? = null,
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
