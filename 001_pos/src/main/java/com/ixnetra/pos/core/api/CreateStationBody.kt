/*
 * Serializable payload for creating a station; absent fields default to no printer, one copy, and
 * not default.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

@Serializable
data class CreateStationBody(val name: String, val printerId: String? = null, val copies: Int = 1, val isDefault: Boolean = false)
