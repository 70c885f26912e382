/*
 * Serializable wrapper for optional pay-later customer info, which defaults to null when omitted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PayLaterOrderCustomer(
    val customer: PayLaterCustomerInfo? = null,
)
