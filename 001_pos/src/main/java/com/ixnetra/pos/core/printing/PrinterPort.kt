package com.ixnetra.pos.core.printing

/**
 * Driver-agnostic raw-printing port.
 *
 * Every print method is suspending and returns a [PrintResult].
 */
interface PrinterPort {
    /** Enumerate OS printers visible on this machine. */
    fun listSystemPrinters(): List<String>

    /** Print a short self-test receipt to the configured printer. */
    suspend fun printTest(config: PrinterConfig): PrintResult

    /** Print a full sale receipt built from [receipt]. */
    suspend fun printReceipt(config: PrinterConfig, receipt: ReceiptData): PrintResult

    /** Open the cash drawer. */
    suspend fun openDrawer(config: PrinterConfig): PrintResult

    /** Print a corte report built from [corte]. */
    suspend fun printCorte(config: PrinterConfig, corte: CorteData): PrintResult

    /** Print a kitchen order ticket / comanda [comanda]. */
    suspend fun printComanda(config: PrinterConfig, comanda: ComandaData): PrintResult

    /**
     * Discovery of receipt printers on the network. The default returns an
     * empty list.
     */
    suspend fun discoverNetworkPrinters(): List<DiscoveredPrinter> = emptyList()
}
