package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

// Cliente del CRM.
@Serializable
data class CrmCustomer(
    val id: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val loyaltyPoints: Int? = null,
    val totalVisits: Int? = null,
    val totalSpent: JsonPrimitive? = null,
    val averageOrderValue: JsonPrimitive? = null,
    val lastVisitAt: String? = null,
    val birthDate: String? = null,
    val gender: String? = null,
    val customerGroupId: String? = null,
    val notes: String? = null,
    val tags: List<String> = emptyList(),
    val marketingConsent: Boolean? = null,
    val active: Boolean? = null,
)
