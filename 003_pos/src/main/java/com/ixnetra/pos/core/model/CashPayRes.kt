/*
 * Cash payment result; fields missing from decoded input default to failure with no payment.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashPayRes(
    val success: Boolean = false,
    val payment: PaidData? = null,
    val message: String? = null,
)
