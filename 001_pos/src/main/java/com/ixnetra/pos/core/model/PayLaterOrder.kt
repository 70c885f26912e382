/*
 * Serializable pay-later order with an outstanding balance, keeping amounts as raw JSON primitives
 * and deriving a display name and numeric total.
 */
package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * Pedido de "Pagar después" con saldo pendiente.
 */
@Serializable
data class PayLaterOrder(
    val id: String = "",
    val orderNumber: String = "",
    val total: JsonPrimitive? = null,
    val amount_left: JsonPrimitive? = null,
    val createdAt: String? = null,
    val tableName: String? = null,
    val orderCustomers: List<PayLaterOrderCustomer> = emptyList(),
) {
    /**
     * Uses only the first customer: non-blank first and last names joined by a space, else the
     * phone; no customer or a null phone gives "Cliente".
     */
    val customerName: String
        get() = orderCustomers.firstOrNull()?.customer?.let { c ->
            listOfNotNull(c.firstName, c.lastName).filter { it.isNotBlank() }.joinToString(" ")
                .ifBlank { c.phone }
        } ?: "Cliente"

    /**
     * The pesos extension is called on a nullable total, so it must handle null.
     */
    val totalPesos: Double get() = total.pesos
}
