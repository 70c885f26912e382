/*
 * Serializable body with an optional first name, phone and email, each null unless set.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateAndAddCustomerBody(
    val firstName: String? = null,
    val phone: String? = null,
    val email: String? = null,
)
