/*
 * Customer group record; decoding needs id, and a missing name becomes null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CrmCustomerGroup(
    val id: String,
    val name: String? = null,
)
