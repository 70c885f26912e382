/*
 * Holds one loyalty points entry for a customer, with optional order and creator references, in a
 * form kotlinx serialization can encode and decode.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when any field is absent from the
 * input.
 */
@Serializable
data class LoyaltyTransaction(
    val id: String = "",
    val customerId: String = "",
    val type: String? = null,
    val points: Int = 0,
    val reason: String? = null,
    val orderId: String? = null,
    val createdById: String? = null,
    val createdAt: String = "",
    val order: LoyaltyOrderRef? = null,
    val createdBy: LoyaltyStaffRef? = null,
)
