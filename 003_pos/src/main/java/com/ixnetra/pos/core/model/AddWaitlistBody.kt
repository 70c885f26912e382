/*
 * Serializable payload in which only desiredStartAt is required; every other field defaults to
 * null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AddWaitlistBody(
    val desiredStartAt: String,
    val guestName: String? = null,
    val customerId: String? = null,
    val guestPhone: String? = null,
    val partySize: Int? = null,
    val notes: String? = null,
)
