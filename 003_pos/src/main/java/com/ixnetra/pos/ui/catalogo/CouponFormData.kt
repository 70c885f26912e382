/*
 * Holds coupon form values, keeping use limits and minimum purchase as unparsed text; id and
 * discountId may be null.
 */
package com.ixnetra.pos.ui.catalogo

data class CouponFormData(
  val id: String?,
  val code: String,
  val discountId: String?,
  val maxUsesText: String,
  val maxUsesPerCustomerText: String,
  val minPurchaseText: String,
  val validFrom: String,
  val validUntil: String,
  val active: Boolean,
)
