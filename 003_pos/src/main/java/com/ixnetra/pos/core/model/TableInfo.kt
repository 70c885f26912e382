package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/** Table in an area, with its current order if any. */
@Serializable
data class TableInfo(
    val id: String = "",
    val number: String = "",
    val capacity: Int? = null,
    val positionX: Double? = null,
    val positionY: Double? = null,
    val shape: String? = null,
    val rotation: Int? = null,
    val status: String? = null,
    val areaId: String? = null,
    val areaName: String? = null,
    val currentOrder: TableOrderInfo? = null,
)
