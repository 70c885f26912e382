/*
 * Serializable order payment whose fields all default to null when absent; amount and tipAmount
 * stay raw JSON primitives, taking numbers or strings unconverted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class OrderDetailPayment(
    val id: String? = null,
    val amount: JsonPrimitive? = null,
    val tipAmount: JsonPrimitive? = null,
    val method: String? = null,
    val status: String? = null,
)
