/*
 * Wraps the assignment data with a success flag that defaults to true when the response leaves it
 * out.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AssignTableRes(
    val success: Boolean = true,
    val data: AssignTableData? = null,
    val message: String? = null,
)
