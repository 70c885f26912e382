package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cliente ligado a una orden (búsqueda, lealtad). Distinto de [CrmCustomer].
 */
@Serializable
data class Customer(
    val id: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val loyaltyPoints: Int = 0,
    val totalVisits: Int = 0,
    val totalSpent: Double = 0.0,
    val customerGroup: CrmCustomerGroup? = null,
) {
    /** Nombre completo; sin nombre, el teléfono o el correo; si no, "Cliente". */
    val displayName: String
        get() = listOfNotNull(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")
            .ifBlank { phone?.takeIf { it.isNotBlank() } ?: email?.takeIf { it.isNotBlank() } ?: "Cliente" }

    /** Teléfono y correo que existan, separados por " · ". */
    val contactLine: String
        get() = listOfNotNull(phone, email).filter { it.isNotBlank() }.joinToString(" · ")
}
