/*
 * Order-creation response that may carry the created order under either the order or data key.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderRes(
    val success: Boolean = false,
    val order: CreatedOrderData? = null,
    val data: CreatedOrderData? = null,
    val message: String? = null,
) {
    /**
     * Prefers order when both are set, and is null if neither is.
     */
    val createdOrder: CreatedOrderData?
        get() = order ?: data
}
