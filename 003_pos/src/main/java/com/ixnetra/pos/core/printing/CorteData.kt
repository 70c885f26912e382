package com.ixnetra.pos.core.printing

/**
 * Datos para imprimir un corte (Z-report).
 */
data class CorteData(
    val venueName: String,
    /** Inicio del corte; puede ser null. */
    val startedAt: String?,
    val startingCash: Double,
    val totalSales: Double,
    val totalCash: Double,
    val totalCard: Double,
    val totalTips: Double,
    val totalOrders: Int,
    /** Efectivo declarado por el cajero al cerrar. */
    val cashDeclared: Double,
    val cashExpected: Double,
    val difference: Double,
    val notes: String? = null,
    /** Desglose de otros métodos de pago — vacío por defecto. */
    val paymentMethods: List<CorteMethodLine> = emptyList(),
    val readOnly: Boolean = false,
)
