package com.ixnetra.pos.core.printing

/** Línea del desglose por método de pago. */
data class CorteMethodLine(val label: String, val amount: Double)
