package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Simplified order info from table listing.
 *
 * Note: The `total` field uses [JsonPrimitive] so it can be parsed whether sent as a string or a number.
 * Use [totalPesos] extension to get the numeric value in pesos.
 */
@Serializable
data class TableOrderInfo(
  val id: String = "",
  val orderNumber: String = "",
  val covers: Int? = null,
  val total: JsonPrimitive? = null,
  val itemCount: Int? = null,
  val waiter: WaiterInfo? = null,
  val createdAt: String? = null,
)
