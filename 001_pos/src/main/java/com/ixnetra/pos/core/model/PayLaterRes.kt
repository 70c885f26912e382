/*
 * Serializable reply holding pay-later orders; an absent success field decodes as true, absent
 * data as an empty list.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PayLaterRes(
	 val success: Boolean = true,
	 val data: List<PayLaterOrder> = emptyList()
)
