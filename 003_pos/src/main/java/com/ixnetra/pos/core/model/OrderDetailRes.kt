package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Order detail response. The order is read from `data`, falling back to
 * `order` when `data` is absent.
 */
@Serializable
data class OrderDetailRes(
    val success: Boolean = true,
    val data: OrderDetail? = null,
    val order: OrderDetail? = null,
    val message: String? = null,
) {
    /**
     * When both are set, data wins; the result is null only when both are missing.
     */
    val value: OrderDetail? get() = data ?: order
}
