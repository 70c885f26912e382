package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cobro pendiente de sincronización.
 *
 * Guarda el body serializado (orderRequestJson) junto con el estado de
 * sincronización, el número de reintentos y el último error.
 */
@Serializable
data class PendingPayment(
    val id: String,
    val venueId: String,
    val staffId: String,
    val amountCents: Int,
    val tipCents: Int = 0,
    val orderId: String? = null,
    /** Body JSON del request, serializado. */
    val orderRequestJson: String,
    val status: String = "PENDING",
    val retryCount: Int = 0,
    val errorMessage: String? = null,
    /** epoch millis */
    val createdAtMs: Long = 0,
)
