/*
 * Wraps customer search results; when a field is missing, success decodes as true, data as empty
 * and count as null.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CustomerSearchRes(
    val success: Boolean = true,
    val data: List<Customer> = emptyList(),
    val count: Int? = null,
)
