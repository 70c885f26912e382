/*
 * Serializable payload of RefundItemInput entries and a reason; an omitted id list or note decodes
 * as null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class IssueItemRefundBody(
    val items: List<RefundItemInput>,
    val restockItemIds: List<String>? = null,
    val reason: String,
    val note: String? = null,
)
