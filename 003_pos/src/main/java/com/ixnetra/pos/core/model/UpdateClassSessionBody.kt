/*
 * Serializable request body for editing a class session; every field is nullable and defaults to
 * null, so a body can carry any subset.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateClassSessionBody(
    val startsAt: String? = null,
    val endsAt: String? = null,
    val capacity: Int? = null,
    val assignedStaffId: String? = null,
    val internalNotes: String? = null,
)
