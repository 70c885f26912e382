package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Thin order reference used by the loyalty models.
 */
@Serializable
data class LoyaltyOrderRef(
  val id: String = "",
  val orderNumber: String? = null,
  val total: Double = 0.0,
  val createdAt: String = "",
)
