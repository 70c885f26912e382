/*
 * Serializable product record whose category and print-station ids default to null when omitted.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class RoutingProductDto(val id: String, val name: String, val categoryId: String? = null, val printStationId: String? = null)
