/*
 * Decodes a created order's summary; only id is required, and absent other fields become null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreatedOrderData(
    val id: String,
    val orderNumber: String? = null,
    val status: String? = null,
    val paymentStatus: String? = null,
    val total: Double? = null,
)
