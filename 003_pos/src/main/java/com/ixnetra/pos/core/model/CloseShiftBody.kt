/*
 * Serializable payload of declared amounts per category; only cashDeclared is required, others
 * default to zero and notes to null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CloseShiftBody(
    val cashDeclared: Double,
    val cardDeclared: Double = 0.0,
    val vouchersDeclared: Double = 0.0,
    val otherDeclared: Double = 0.0,
    val notes: String? = null,
)
