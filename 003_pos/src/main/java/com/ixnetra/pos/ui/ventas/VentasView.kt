package com.ixnetra.pos.ui.ventas

/**
 * Private to this file, so nothing elsewhere can refer to these views.
 */
private enum class VentasView { TRANSACCIONES, REPORTES }
