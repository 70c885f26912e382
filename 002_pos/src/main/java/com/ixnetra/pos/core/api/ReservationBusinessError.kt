package com.ixnetra.pos.core.api

// Structured business-validation error parsed from a reservation HttpError body
// ({message | errorMessage, code, details.preview}).
data class ReservationBusinessError(
    val status: Int,
    val message: String,
    val code: String?,
    /** details.preview as text, or "<occupancy> de <limit>" when it is an object with both fields. */
    val preview: String?,
)
