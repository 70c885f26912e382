/*
 * Pagination metadata for a paged result, with defaults describing an empty first page.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Defaults let kotlinx.serialization decode payloads that omit any of these fields.
 */
@Serializable
data class ShiftPageMeta(
    val totalCount: Int = 0,
    val pageSize: Int = 10,
    val currentPage: Int = 1,
    val totalPages: Int = 0,
    val hasNextPage: Boolean = false,
    val hasPrevPage: Boolean = false,
)
