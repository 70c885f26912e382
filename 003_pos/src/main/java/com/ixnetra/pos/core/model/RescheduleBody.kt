/*
 * Serializable payload with new start and end strings; notification channel and custom message
 * default to null when omitted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RescheduleBody(
    val startsAt: String,
    val endsAt: String,
    val notificationChannel: String? = null,
    val customMessage: String? = null,
)
