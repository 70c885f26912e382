package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Attaches a customer to an order. Only [customerId] is sent.
 */
@Serializable
data class AddOrderCustomerBody(
    val customerId: String,
)
