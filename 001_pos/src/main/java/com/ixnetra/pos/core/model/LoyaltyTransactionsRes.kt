package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/** Page of loyalty transactions plus the current balance. */
@Serializable
data class LoyaltyTransactionsRes(
    val data: List<LoyaltyTransaction> = emptyList(),
    val meta: LoyaltyTransactionsMeta = LoyaltyTransactionsMeta(),
    val currentBalance: Int = 0,
)
