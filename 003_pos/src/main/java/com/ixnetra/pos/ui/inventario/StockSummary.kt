/*
 * Totals from stockSummary: all listed items, and those out of stock.
 */
package com.ixnetra.pos.ui.inventario

data class StockSummary(val tracked: Int, val outOfStock: Int)
