package com.ixnetra.pos.core.printing

/**
 * The config is passed on every call, and each operation reports its outcome as a PrintResult
 * instead of returning Unit.
 */
interface PrinterPort {
 /** Names of the installed system printers. */
 fun listSystemPrinters(): List<String>

 suspend fun printTest(config: PrinterConfig): PrintResult

 suspend fun printReceipt(config: PrinterConfig, receipt: ReceiptData): PrintResult

 /** Opens the cash drawer. */
 suspend fun openDrawer(config: PrinterConfig): PrintResult

 /** Prints the CORTE (closeout) report. */
 suspend fun printCorte(config: PrinterConfig, corte: CorteData): PrintResult

 /** Prints a kitchen/bar COMANDA. */
 suspend fun printComanda(config: PrinterConfig, comanda: ComandaData): PrintResult
}
