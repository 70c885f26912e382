/*
 * Serializable payload requiring startsAt and endsAt; the other three fields default to null, so
 * decoded input may omit them.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RescheduleBody(
    val startsAt: String,
    val endsAt: String,
    val notificationChannel: String? = null,
    val customMessage: String? = null,
    val allowOverCapacity: Boolean? = null,
)
