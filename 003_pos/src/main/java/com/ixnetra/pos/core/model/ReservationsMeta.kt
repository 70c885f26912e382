/*
 * Serializable paging counts; absent fields decode to defaults: page 1, size 50, zero totals.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ReservationsMeta(
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 50,
    val totalPages: Int = 0,
)
