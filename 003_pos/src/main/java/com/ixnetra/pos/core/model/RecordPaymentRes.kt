/*
 * Holds a decoded payment-recording reply, where absent fields default to success true and null
 * data.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RecordPaymentRes(
    val success: Boolean = true,
    val data: RecordPaymentResult? = null,
)
