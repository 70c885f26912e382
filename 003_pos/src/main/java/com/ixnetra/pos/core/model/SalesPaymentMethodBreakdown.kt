/*
 * Serializable sales breakdown for one payment method; all fields default to null, and amount is
 * kept as a raw JSON primitive so either numbers or strings decode.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class SalesPaymentMethodBreakdown(
    val method: String? = null,
    val amount: JsonPrimitive? = null,   // permisivo
    val count: Int? = null,
    val percentage: Double? = null,
)
