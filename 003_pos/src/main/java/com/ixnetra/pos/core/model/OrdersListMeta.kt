/*
 * Serializable paging metadata for an order list, where any absent field decodes as null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrdersListMeta(val total: Int? = null, val page: Int? = null, val pageCount: Int? = null)
