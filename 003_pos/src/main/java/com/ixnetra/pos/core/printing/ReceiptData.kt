package com.ixnetra.pos.core.printing

/** Datos de un ticket para impresión. */
data class ReceiptData(
    val venueName: String,
    val orderNumber: String?,
    val lines: List<ReceiptLine>,
    val totalCents: Int,
    val tipCents: Int = 0,
    /** Efectivo recibido y cambio (null = no aplica). */
    val receivedCents: Int? = null,
    val changeCents: Int? = null,
    val paymentMethodLabel: String = "Efectivo",
    val footer: String = "Gracias por su compra",
    /** Datos fiscales (razón social y RFC), opcionales. */
    val legalName: String? = null,
    val rfc: String? = null,
    /** Porcentaje de IVA incluido. */
    val ivaPercent: Int = 0,
    /** Cliente identificado, opcional. */
    val customerName: String? = null,
    /** Texto de promoción, opcional. */
    val promoFooter: String? = null,
)
