/*
 * Carries one payment's identifiers, amount, tip, method and status, each nullable and null when
 * absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * With the null defaults, kotlinx.serialization can decode input that leaves out any of these
 * keys.
 */
@Serializable
data class PaidData(
    val paymentId: String? = null,
    val orderId: String? = null,
    val orderNumber: String? = null,
    val amount: Int? = null,
    val tipAmount: Int? = null,
    val method: String? = null,
    val status: String? = null,
)
