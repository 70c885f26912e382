/*
 * Serializable order-list response, where absent data becomes an empty list and absent meta or
 * message becomes null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrdersListRes(
  val data: List<OrderSummary> = emptyList(),
  val meta: OrdersListMeta? = null,
  val message: String? = null,
)
