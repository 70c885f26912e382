/*
 * Serializable refund request data; if omitted, originalOrderId is null, isPartialRefund is false
 * and currency is "MXN".
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RefundBody(
    val originalPaymentId: String,
    val amount: Int,
    val reason: String,
    val staffId: String,
    val originalOrderId: String? = null,
    val isPartialRefund: Boolean = false,
    val currency: String = "MXN",
)
