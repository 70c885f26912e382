package com.ixnetra.pos.core.model

import kotlinx.serialization.Serializable

/**
 * Body para registrar un pago.
 *
 * `splitType` es obligatorio (no default).
 */
@Serializable
data class RecordPaymentBody(
  val venueId: String,
  val amount: Int,
  /** Propina; por defecto 0. */
  val tip: Int = 0,
  val status: String = "COMPLETED",
  val method: String = "CASH",
  val source: String = "TPV",
  val splitType: String,
  val staffId: String,
  val paidProductsId: List<String> = emptyList(),
  val equalPartsPartySize: Int? = null,
  val equalPartsPayedFor: Int? = null,
  /** Requerido. */
  val idempotencyKey: String,
)
