/*
 * Models one serializable waitlist entry and derives its display name and phone, preferring the
 * entry's own guest fields over the linked customer.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

// ─── Waitlist ───────────────────────────────────────────────────────────

@Serializable
data class WaitlistEntry(
    val id: String = "",
    val status: String? = null,
    val guestName: String? = null,
    val guestPhone: String? = null,
    val partySize: Int? = null,
    val desiredStartAt: String? = null,
    val notes: String? = null,
    val position: Int? = null,
    val customer: ResvCustomer? = null,
) {
    val displayName: String get() {
        guestName?.takeIf { it.isNotBlank() }?.let { return it }
        // Joins the non-blank first and last names; when both are blank or null, the fixed label
        // below is returned instead.
        customer?.let { c ->
            val parts = listOfNotNull(c.firstName?.takeIf { it.isNotBlank() }, c.lastName?.takeIf { it.isNotBlank() })
            if (parts.joinToString(" ").isNotBlank()) return parts.joinToString(" ")
        }
        return "Sin nombre"
    }

    val phone: String get() {
        guestPhone?.takeIf { it.isNotBlank() }?.let { return it }
        // Gives an empty string when neither phone is set.
        return customer?.phone ?: ""
    }
}
