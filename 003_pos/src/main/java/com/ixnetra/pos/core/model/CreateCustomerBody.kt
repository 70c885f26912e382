package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Alta de un cliente del CRM.
 */
@Serializable
data class CreateCustomerBody(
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
)
