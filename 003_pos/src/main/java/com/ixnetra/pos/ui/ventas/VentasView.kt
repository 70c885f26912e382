package com.ixnetra.pos.ui.ventas

/**
 * The two views of the Ventas tab: the day's transactions and the reports.
 */
internal enum class VentasView { TRANSACCIONES, REPORTES }
