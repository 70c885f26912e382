/*
 * Holds the result of assigning a table, and every field has a default so decoding still works
 * when keys are missing.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AssignTableData(
    val order: AssignedOrderRef? = null,
    val isNewOrder: Boolean = false,
    val message: String? = null,
)
