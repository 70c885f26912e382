/*
 * Serializable wrapper that holds CouponCode items under a data field, which is an empty list when
 * missing.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CouponsEnvelope(val data: List<CouponCode> = emptyList())
