package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/** Sales-by-item summary. */
@Serializable
data class SalesByItemData(
    val items: List<TopItem> = emptyList(),
)
