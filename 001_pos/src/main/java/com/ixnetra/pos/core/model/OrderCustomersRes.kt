/*
 * Serializable response holding order customer rows; absent fields decode as success with an empty
 * data list.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class OrderCustomersRes(
	val success: Boolean = true,
	val data: List<OrderCustomerRow> = emptyList(),
)
