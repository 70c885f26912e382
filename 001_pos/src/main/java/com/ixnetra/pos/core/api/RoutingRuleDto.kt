/*
 * Serializable rule with optional category, product and print-station ids, each defaulting to
 * null.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class RoutingRuleDto(val categoryId: String? = null, val productId: String? = null, val printStationId: String? = null)
