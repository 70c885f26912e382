/*
 * Serializable wrapper carrying one coupon code string, which must be present when decoding.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable data class ApplyCouponBody(val couponCode: String)
