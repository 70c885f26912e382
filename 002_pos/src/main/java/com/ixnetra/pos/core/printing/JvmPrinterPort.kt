package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.model.moneyCents
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import javax.print.DocFlavor
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc
import kotlin.math.round
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Printer port for the JVM desktop target.
 *
 * - System print spooler: enumerates installed printers ([listSystemPrinters])
 *   and prints via [javax.print] ByteArray jobs.
 * - LAN thermal printers: raw TCP socket.
 */
class JvmPrinterPort : PrinterPort {

    override fun listSystemPrinters(): List<String> =
        PrintServiceLookup.lookupPrintServices(null, null).map { it.name }

    /**
     * Merges two enumeration sources:
     *  - the JVM [javax.print] spooler, and
     *  - on Windows, the OS printer list via PowerShell `Get-Printer`.
     * A failure of the JVM lookup yields an empty JVM list instead of an error.
     */
    override suspend fun refreshSystemPrinters(): List<String> = withContext(Dispatchers.IO) {
        val fromJvm = runCatching { listSystemPrinters() }.getOrDefault(emptyList())
        // Off Windows only the JVM list is used.
        val fromOs = if (isWindows()) queryWindowsPrinterNames() else emptyList()
        mergeSystemPrinterNames(fromJvm, fromOs)
    }

    override suspend fun printTest(config: PrinterConfig): PrintResult {
        val bytes = EscPos().apply {
            init()
            alignCenter(); largeText(true); line("IXNETRA POS")
            largeText(false); line("Prueba de impresión"); alignLeft()
            divider()
            line("Impresora configurada correctamente.")
            // Accented + symbol sample to check character rendering.
            twoColumns("Áéíóúñ ¿prueba?", "$1,234.56")
            divider()
            cut()
        }.bytes()
        return send(config, bytes)
    }

    override suspend fun printReceipt(config: PrinterConfig, receipt: ReceiptData): PrintResult =
        send(config, buildReceiptBytes(receipt, nowText()))

    /** Current time in this machine's zone, as `dd/MM/yyyy HH:mm`. */
    private fun nowText(): String =
        ZonedDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))

    override suspend fun openDrawer(config: PrinterConfig): PrintResult =
        send(config, EscPos().drawerKick().bytes())

    /**
     * round is half-to-even, so 0.125 becomes 12 cents, not 13.
     */
    override suspend fun printCorte(config: PrinterConfig, corte: CorteData): PrintResult {
        // Amount in currency units, rounded to cents.
        fun formatMoney(v: Double): String = moneyCents(round(v * 100).toInt())

        val p = EscPos().init()
        p.alignCenter()
            .largeText(true).line(if (corte.readOnly) "LECTURA X" else "CORTE DE CAJA").largeText(false)
        // Subtitle marking the X reading.
        if (corte.readOnly) p.line("(corte de prueba)")
        p.line(corte.venueName)
        p.alignLeft().divider()
        // Keeps the first 16 characters and turns 'T' into a space, so text like
        // yyyy-MM-ddTHH:mm:ss prints as yyyy-MM-dd HH:mm.
        corte.startedAt?.let { p.twoColumns("Apertura:", it.take(16).replace('T', ' ')) }
        p.twoColumns("Corte:", nowText())
        p.twoColumns("Fondo inicial:", formatMoney(corte.startingCash))
        p.doubleDivider()
        p.bold(true).line("VENTAS DEL TURNO").bold(false)
        p.twoColumns("Órdenes:", corte.totalOrders.toString())
        // When a per-method breakdown is present it replaces the cash/card lines entirely.
        if (corte.paymentMethods.isNotEmpty()) {
            corte.paymentMethods.forEach { pm -> p.twoColumns("${pm.label}:", formatMoney(pm.amount)) }
        } else {
            // No per-method breakdown — fall back to the cash/card totals.
            p.twoColumns("Efectivo:", formatMoney(corte.totalCash))
            p.twoColumns("Tarjeta:", formatMoney(corte.totalCard))
        }
        p.twoColumns("Propinas:", formatMoney(corte.totalTips))
        p.bold(true).twoColumns("Total ventas:", formatMoney(corte.totalSales)).bold(false)
        p.doubleDivider()
        if (corte.readOnly) {
            p.bold(true).line("EFECTIVO EN CAJA (ESTIMADO)").bold(false)
            p.twoColumns("Esperado en caja:", formatMoney(corte.cashExpected))
            p.line().alignCenter().line("** TURNO SIGUE ABIERTO **").line("No reemplaza el corte Z").alignLeft()
        } else {
            p.bold(true).line("ARQUEO DE EFECTIVO").bold(false)
            p.twoColumns("Esperado en caja:", formatMoney(corte.cashExpected))
            p.twoColumns("Declarado:", formatMoney(corte.cashDeclared))
            p.bold(true).doubleHeight(true)
            // Zero and surpluses get an explicit "+"; a negative difference gets no prefix here.
            p.twoColumns("Diferencia:", (if (corte.difference >= 0.0) "+" else "") + formatMoney(corte.difference))
            // Both styles are switched back off so the notes and footer print at normal size.
            p.doubleHeight(false).bold(false)
        }
        corte.notes?.takeIf { it.isNotBlank() }?.let { p.divider().line("Notas: $it") }
        p.divider()
        // The blank line feeds the footer clear of the cutter before cut.
        p.alignCenter().line("Ixnetra POS").line()
        p.cut()
        return send(config, p.bytes())
    }

    /**
     * Unlike receipts, comandas are laid out for the configured paper width.
     */
    override suspend fun printComanda(config: PrinterConfig, comanda: ComandaData): PrintResult =
        send(config, buildComandaBytes(comanda, nowText(), config.paperWidthMm))

    /** Runs [sendOnIo] on the IO dispatcher so the blocking calls are off the caller. */
    private suspend fun send(config: PrinterConfig, bytes: ByteArray): PrintResult =
        withContext(Dispatchers.IO) { sendOnIo(config, this@JvmPrinterPort, bytes) }

    /**
     * Sends [bytes] as a print job to the installed system printer named
     * [printerName] via the JVM Print Service API. Blocking — call from an IO dispatcher.
     */
    internal fun sendSpooler(printerName: String, bytes: ByteArray) {
        // Exact, case-sensitive name match, unlike the case-insensitive Windows check in the error
        // message.
        val service = PrintServiceLookup.lookupPrintServices(null, null)
            .firstOrNull { it.name == printerName }
            ?: error(spoolerNotFoundMessage(printerName))
        // AUTOSENSE hands the ESC/POS bytes to the spooler as they are, without conversion.
        val flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE
        service.createPrintJob().print(SimpleDoc(bytes, flavor, null), null)
    }

    /**
     * "Printer not found" message for [printerName]. If Windows itself reports a
     * printer with that name (case-insensitive) while the JVM spooler doesn't, the
     * message asks to reopen Ixnetra instead of saying the printer doesn't exist.
     */
    private fun spoolerNotFoundMessage(printerName: String): String {
        val installedInWindows = isWindows() &&
            queryWindowsPrinterNames().any { it.equals(printerName, ignoreCase = true) }
        return if (installedInWindows) {
            "Windows sí tiene '$printerName', pero Ixnetra todavía no puede usarla. " +
                "Cierra y vuelve a abrir Ixnetra."
        } else {
            "Impresora '$printerName' no encontrada en el sistema"
        }
    }

    /**
     * Names of the printers Windows itself knows about, via PowerShell
     * `Get-Printer`, read as UTF-8 from a temp file.
     * Best-effort: returns empty on any failure, timeout or non-zero exit.
     */
    private fun queryWindowsPrinterNames(): List<String> = runCatching {
        // Output goes to a temp file rather than a pipe, so a full pipe buffer cannot stall the
        // process while we wait on it.
        val outFile = File.createTempFile("avq-printers", ".txt")
        try {
            val process = ProcessBuilder(
                "powershell.exe",
                "-NoProfile", "-NonInteractive",
                "-ExecutionPolicy", "Bypass",
                "-Command",
                "[Console]::OutputEncoding=[System.Text.Encoding]::UTF8; Get-Printer | ForEach-Object { \$_.Name }",
            ).redirectOutput(outFile).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            // Closing stdin gives PowerShell end-of-input, so it cannot sit waiting for input that
            // never comes.
            process.outputStream.close()
            if (!process.waitFor(OS_QUERY_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly()
                return@runCatching emptyList()
            }
            // A non-zero exit discards whatever was written, even partial names.
            if (process.exitValue() != 0) return@runCatching emptyList()
            outFile.readText().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
        } finally {
            // Runs on every path, including the early returns inside runCatching, so the temp file
            // is always removed.
            outFile.delete()
        }
    }.getOrDefault(emptyList())

    /**
     * A missing os.name property reads as empty and counts as not Windows.
     */
    private fun isWindows(): Boolean =
        System.getProperty("os.name").orEmpty().startsWith("Windows", ignoreCase = true)

    /**
     * Writes [bytes] as a raw stream to the host and port parsed from [target].
     * A 4 s connect timeout keeps a dead printer from hanging.
     */
    internal fun sendTcp(target: String, bytes: ByteArray) {
        // A malformed target throws here, before any socket is opened.
        val (host, port) = parseTcpTarget(target).getOrThrow()
        // use closes the socket even when connect or write throws.
        Socket().use { socket ->
            socket.connect(InetSocketAddress(host, port), 4_000)
            socket.getOutputStream().run { write(bytes); flush() }
        }
    }

    override suspend fun discoverNetworkPrinters(): List<DiscoveredPrinter> =
        withContext(Dispatchers.IO) { discoverNetworkPrintersOnIo() }

    private companion object {
        /**
         * IPv4 sort key: octets packed into one comparable Long (`(a<<24)|(b<<16)|(c<<8)|d`).
         * Numeric ordering of this key equals numeric ordering of the dotted quad.
         */
        fun ipSortKey(host: String): Long =
            host.split(".").fold(0L) { acc, part -> (acc shl 8) or (part.toLongOrNull() ?: 0L) }

        /** Raw-print port of LAN thermal printers. */
        const val RAW_PRINT_PORT = 9100

        /** Max concurrent network probes. */
        const val PROBE_CONCURRENCY = 64

        /** Per-host probe connect timeout (ms). */
        const val PROBE_TIMEOUT_MS = 350

        /** Timeout for a host name lookup (ms). */
        const val NAME_LOOKUP_TIMEOUT_MS = 500L

        /** Timeout for the PowerShell printer query (ms). */
        const val OS_QUERY_TIMEOUT_MS = 4_000L
    }
}
