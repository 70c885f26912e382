package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Body de un pago en efectivo desde el POS.
 *
 * Propiedades:
 *  - venueId, amount, staffId: requeridas
 *  - tip/status/method/splitType: defaults para cobro en cash POS
 *  - source: marcador de origen del pago, "POS" por defecto
 *  - idempotencyKey: opcional
 */
@Serializable
data class CashPayBody(
    val venueId: String,
    val amount: Int,
    val tip: Int = 0,
    val status: String = "COMPLETED",
    val method: String = "CASH",
    val splitType: String = "FULLPAYMENT",
    val staffId: String,
    val source: String = "POS",
    val idempotencyKey: String? = null,
)
