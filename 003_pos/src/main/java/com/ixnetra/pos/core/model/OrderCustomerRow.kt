/*
 * Serializable row pairing an optional customer with a primary flag; the customer defaults to null
 * and the flag to false.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderCustomerRow(
  val isPrimary: Boolean = false,
  val customer: Customer? = null,
)
