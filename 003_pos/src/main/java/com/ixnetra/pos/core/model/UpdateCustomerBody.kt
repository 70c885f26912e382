package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Edición de un cliente del CRM; se envía con updateCustomerPayload.
 */
@Serializable
data class UpdateCustomerBody(
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val birthDate: String? = null,
    val gender: String? = null,
    val customerGroupId: String? = null,
    val notes: String? = null,
    val tags: List<String> = emptyList(),
    val marketingConsent: Boolean? = null,
    val active: Boolean? = null,
)
