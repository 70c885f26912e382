/*
 * Serializable body for opening a cash drawer with a starting amount; deviceName may be omitted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashDrawerOpenBody(
    val startingAmount: Double,
    val staffName: String,
    val deviceName: String? = null,
)
