/*
 * Serializable response holding a success flag and optional sales-by-item data, each defaulting
 * when absent from the input.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SalesByItemRes(
    val success: Boolean = false,
    val data: SalesByItemData? = null,
)
