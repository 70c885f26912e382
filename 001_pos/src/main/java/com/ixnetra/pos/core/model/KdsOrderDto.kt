/*
 * Serializable order record holding its number, type, status, items and optional timestamps.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts missing keys; status starts as NEW and
 * type as DINE_IN.
 */
@Serializable
data class KdsOrderDto(
    val id: String = "",
    val orderNumber: String = "",
    val orderType: String = "DINE_IN",
    val orderId: String? = null,
    val status: String = "NEW",
    val items: List<KdsItemDto> = emptyList(),
    val startedAt: String? = null,
    val completedAt: String? = null,
    val createdAt: String? = null
)
