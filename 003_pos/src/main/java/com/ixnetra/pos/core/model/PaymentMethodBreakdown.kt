package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/** Payment method breakdown. String fields default to ""; numeric fields stay JsonPrimitive?
 * so that either a number or a string value is accepted. */
@Serializable
data class PaymentMethodBreakdown(
  val method: String = "",
  val total: JsonPrimitive? = null,
  val percentage: JsonPrimitive? = null,
)
