/*
 * Wraps a customer response; success defaults to true when the key is absent.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable data class CustomerRes(
    val success: Boolean = true,
    val data: Customer? = null,
    val message: String? = null,
)
