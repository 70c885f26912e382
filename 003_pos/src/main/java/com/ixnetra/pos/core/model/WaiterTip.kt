/*
 * Holds one staff member's tip data as a kotlinx-serializable value.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Defaults let incoming JSON omit any field, and amount keeps whatever JSON primitive arrives,
 * number or string.
 */
@Serializable
data class WaiterTip(val staffId: String = "", val name: String? = null, val amount: JsonPrimitive? = null, val count: Int? = null)
