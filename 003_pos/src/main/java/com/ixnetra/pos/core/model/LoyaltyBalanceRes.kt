package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Saldo de lealtad de un cliente.
 */
@Serializable
data class LoyaltyBalanceRes(
    val customerId: String = "",
    val balance: Int = 0
)
