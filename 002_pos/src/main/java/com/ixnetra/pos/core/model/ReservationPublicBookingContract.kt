/*
 * Serializable wrapper of one nullable flag that defaults to null, so input may omit it.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReservationPublicBookingContract(
    val showStaffPicker: Boolean? = null,
)
