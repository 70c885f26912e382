/*
 * Holds one order as a serializable value, with its items, paid item ids, money amounts and split
 * settings.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Every property has a default, so decoding fills in any missing JSON key; total and amount_left
 * are JsonPrimitive, which accepts either a number or a string unconverted.
 */
@Serializable
data class TpvOrder(
    val id: String = "",
    val orderNumber: String = "",
    val version: Int = 0,
    val status: String? = null,
    val paymentStatus: String? = null,
    val covers: Int? = null,
    val total: JsonPrimitive? = null,
    val amount_left: JsonPrimitive? = null,
    val tableName: String? = null,
    val items: List<TpvOrderItem> = emptyList(),
    val paidItemIds: List<String> = emptyList(),
    val splitType: String? = null,
    val lastSplitType: String? = null
)
