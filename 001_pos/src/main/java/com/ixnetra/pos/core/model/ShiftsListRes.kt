/*
 * Serializable shift-list page whose fields all have defaults, so absent JSON keys deserialize to
 * success true and empty data.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ShiftsListRes(val success: Boolean = true, val data: List<ShiftListItem> = emptyList(), val meta: ShiftPageMeta = ShiftPageMeta())
