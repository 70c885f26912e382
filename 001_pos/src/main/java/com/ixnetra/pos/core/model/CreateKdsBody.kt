package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/** Create kds-order entry. */
@Serializable
data class CreateKdsBody(
    val orderNumber: String,
    val orderType: String = "DINE_IN",
    val orderId: String? = null,
    val items: List<KdsItemBody>,
)
