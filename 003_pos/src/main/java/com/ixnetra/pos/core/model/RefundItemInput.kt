/*
 * Serializable refund line naming an order item; quantity is null when omitted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RefundItemInput(val orderItemId: String, val quantity: Int? = null)
