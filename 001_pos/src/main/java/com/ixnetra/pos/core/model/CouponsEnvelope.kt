/*
 * Holds a decoded list of coupon codes, empty when `data` is absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CouponsEnvelope(val data: List<CouponCode> = emptyList())
