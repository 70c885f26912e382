/*
 * Serializable cash drawer move body holding an amount and staff name; note may be omitted.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CashDrawerMoveBody(
    val amount: Double,
    val staffName: String,
    val note: String? = null,
)
