/*
 * Serializable payload of staff ID and PIN; skipReason defaults to null when omitted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ClockOutBody(
    val staffId: String,
    val pin: String,
    val skipReason: String? = null,
)
