/*
 * Serializable pay-later response; omitted fields default to success true and an empty order list.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PayLaterRes(
    val success: Boolean = true,
    val data: List<PayLaterOrder> = emptyList(),
)
