package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Cobro enviado a una terminal: orden y monto en pesos.
 */
@Serializable
data class TerminalPayBody(
    val terminalId: String,
    val orderId: String,
    val amount: Double,
    val tip: Double = 0.0,
)
