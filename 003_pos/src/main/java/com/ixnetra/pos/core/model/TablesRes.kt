/*
 * Deserializable list of tables; absent fields default to success and empty data.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable data class TablesRes(
    val success: Boolean = true,
    val data: List<TableInfo> = emptyList(),
    val message: String? = null,
)
