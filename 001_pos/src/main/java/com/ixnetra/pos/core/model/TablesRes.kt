/*
 * Serializable response holding a list of table records; every field has a default, so missing
 * keys still decode.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TablesRes(
    val success: Boolean = true,
    val data: List<TableInfo> = emptyList(),
    val message: String? = null
)
