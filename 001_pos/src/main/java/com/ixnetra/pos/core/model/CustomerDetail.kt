/*
 * Pairs an optional customer with their orders; either field may be missing from decoded input,
 * falling back to its default.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerDetail(
    val customer: CrmCustomer? = null,
    val orders: List<CustomerOrder> = emptyList(),
)
