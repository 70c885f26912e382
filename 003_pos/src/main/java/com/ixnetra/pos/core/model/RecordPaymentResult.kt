/*
 * Carries the recorded payment's id and order number, each null when absent from the input.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RecordPaymentResult(
    val id: String? = null,
    val orderNumber: String? = null,
)
