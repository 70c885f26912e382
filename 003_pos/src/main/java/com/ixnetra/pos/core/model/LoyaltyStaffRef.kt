package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Thin staff reference used by the loyalty models.
 */
@Serializable
data class LoyaltyStaffRef(
  val id: String = "",
  val name: String = "",
)
