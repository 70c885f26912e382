/*
 * Serializable payment status from a terminal; defaults let decoding succeed when the status,
 * progress or payment id keys are absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TerminalPaymentStatusRes(
    val status: String = "",
    val inProgress: Boolean = false,
    val paymentId: String? = null
)
