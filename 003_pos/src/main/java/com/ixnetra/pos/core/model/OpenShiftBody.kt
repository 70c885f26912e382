/*
 * Serializable data pairing a staff ID with a shift's starting cash amount.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OpenShiftBody(
  val staffId: String,
  val startingCash: Double,
)
