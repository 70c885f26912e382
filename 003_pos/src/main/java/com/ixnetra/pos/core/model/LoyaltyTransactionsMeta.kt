/*
 * Serializable paging metadata for loyalty transactions, defaulting to an empty first page of
 * twenty.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * The defaults let kotlinx.serialization decode input that omits any of these fields.
 */
@Serializable
data class LoyaltyTransactionsMeta(
    val totalCount: Int = 0,
    val pageSize: Int = 20,
    val currentPage: Int = 1,
    val totalPages: Int = 0,
    val hasNextPage: Boolean = false,
    val hasPrevPage: Boolean = false,
)
