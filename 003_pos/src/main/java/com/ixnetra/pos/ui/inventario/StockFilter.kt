/*
 * Availability choices for visibleInventory, each with a Spanish display label.
 */
package com.ixnetra.pos.ui.inventario

enum class StockFilter(val label: String) {
    ALL("Todos"), IN_STOCK("Con existencia"), OUT("Agotados")
}
