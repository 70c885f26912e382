package com.ixnetra.pos.core.printing

import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.Collections
import javax.print.DocFlavor
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Impresión térmica para Desktop: impresoras instaladas en el sistema
 * operativo vía `javax.print`, o raw ESC/POS por TCP a host:puerto.
 */
class JvmPrinterPort : PrinterPort {

    override fun listSystemPrinters(): List<String> {
        val services: Array<PrintService> = PrintServiceLookup.lookupPrintServices(null, null)
        return services.map { it.name }
    }

    override suspend fun printTest(config: PrinterConfig): PrintResult {
        // The test slip includes accented characters and a money column, so encoding and
        // two-column layout problems show up on paper.
        val escpos = EscPos()
            .init()
            .alignCenter().largeText(true).line("IXNETRA POS").largeText(false)
            .line("Prueba de impresión")
            .alignLeft().divider()
            .line("Impresora configurada correctamente.")
            .twoColumns("Áéíóú ¿prueba?", "$1,234.56")
            .divider()
            .cut()
        return send(config, escpos.bytes())
    }

    override suspend fun printReceipt(config: PrinterConfig, receipt: ReceiptData): PrintResult =
        send(config, buildReceiptBytes(receipt, nowText()))

    /**
     * Uses the system default time zone.
     */
    private fun nowText(): String =
        java.time.ZonedDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))

    override suspend fun openDrawer(config: PrinterConfig): PrintResult =
        send(config, EscPos().drawerKick().bytes())

    override suspend fun printCorte(config: PrinterConfig, corte: CorteData): PrintResult {
        val e = EscPos().init()
        e.alignCenter().largeText(true).line(if (corte.readOnly) "LECTURA X" else "CORTE DE CAJA").largeText(false)
        if (corte.readOnly) e.line("(corte de prueba)")
        e.line(corte.venueName).alignLeft().divider()
        // Keeps the first 16 characters, up to the minutes of an ISO-style timestamp, and turns
        // the 'T' separator into a space.
        corte.startedAt?.let { e.twoColumns("Apertura:", it.take(16).replace('T', ' ')) }
        e.twoColumns("Corte:", nowText())
        e.twoColumns("Fondo inicial:", fmtMoney(corte.startingCash))
        e.doubleDivider()
        e.bold(true).line("VENTAS DEL TURNO").bold(false)
        e.twoColumns("Órdenes:", corte.totalOrders.toString())
        // A per-method breakdown replaces the fixed cash and card lines whenever it is present.
        if (corte.paymentMethods.isNotEmpty()) {
            corte.paymentMethods.forEach { m -> e.twoColumns("${m.label}:", fmtMoney(m.amount)) }
        } else {
            e.twoColumns("Efectivo:", fmtMoney(corte.totalCash))
            e.twoColumns("Tarjeta:", fmtMoney(corte.totalCard))
        }
        e.twoColumns("Propinas:", fmtMoney(corte.totalTips))
        e.bold(true).twoColumns("Total ventas:", fmtMoney(corte.totalSales)).bold(false)
        e.doubleDivider()
        if (corte.readOnly) {
            e.bold(true).line("EFECTIVO EN CAJA (ESTIMADO)").bold(false)
            e.twoColumns("Esperado en caja:", fmtMoney(corte.cashExpected))
            e.line().alignCenter().line("** TURNO SIGUE ABIERTO **").line("No reemplaza el corte Z").alignLeft()
        } else {
            e.bold(true).line("ARQUEO DE EFECTIVO").bold(false)
            e.twoColumns("Esperado en caja:", fmtMoney(corte.cashExpected))
            e.twoColumns("Declarado:", fmtMoney(corte.cashDeclared))
            e.bold(true).doubleHeight(true)
            // A zero or positive difference is printed with an explicit "+".
            e.twoColumns(
                "Diferencia:",
                (if (corte.difference >= 0) "+" else "") + fmtMoney(corte.difference),
            )
            // Resets the size and weight so the lines after this are printed normally.
            e.doubleHeight(false).bold(false)
        }
        if (!corte.notes.isNullOrBlank()) e.divider().line("Notas: ${corte.notes}")
        e.divider().alignCenter().line("Ixnetra POS").line().cut()
        return send(config, e.bytes())
    }

    override suspend fun printComanda(config: PrinterConfig, comanda: ComandaData): PrintResult =
        send(config, buildComandaBytes(comanda, nowText(), config.paperWidthMm))

    /**
     * Runs on the IO dispatcher because both transports block. Any Throwable is turned into
     * PrintResult.Error, so callers never see an exception. A null message falls back to a generic
     * text.
     */
    private suspend fun send(config: PrinterConfig, bytes: ByteArray): PrintResult = withContext(Dispatchers.IO) {
        // A blank target is rejected before any lookup or socket is attempted.
        if (config.target.isBlank()) return@withContext PrintResult.Error("No hay impresora configurada")
        try {
            // Only the exact, case-sensitive "TCP" selects raw TCP. Every other mode, including
            // empty, goes to the system spooler.
            when (config.mode) {
                "TCP" -> sendTcp(config.target, bytes)
                else -> sendSpooler(config.target, bytes)
            }
            PrintResult.Ok
        } catch (e: Throwable) {
            PrintResult.Error(e.message ?: "Error de impresión")
        }
    }

    /**
     * Manda los bytes ESC/POS a la impresora del SO buscándola por nombre.
     * `DocFlavor.BYTE_ARRAY.AUTOSENSE` deja que el servicio de impresión
     * detecte el formato de los datos.
     */
    internal fun sendSpooler(printerName: String, bytes: ByteArray) {
        val services = PrintServiceLookup.lookupPrintServices(null, null)
        // The name must match exactly. If several services share it, the first one returned wins.
        val service = services.firstOrNull { it.name == printerName }
            ?: throw IllegalStateException("Impresora '$printerName' no encontrada en el sistema")
        val doc = SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null)
        service.createPrintJob().print(doc, null)
    }

    /**
     * Raw TCP/IP al host:puerto del target. 4s de timeout de conexión: si la
     * impresora no contesta en ese tiempo, la IP probablemente está mal o
     * el equipo apagado.
     */
    internal fun sendTcp(target: String, bytes: ByteArray) {
        // A target that fails to parse throws here, and send reports it as an Error.
        val (host, port) = parseTcpTarget(target).getOrThrow()
        val socket = Socket()
        // use closes the socket even when connect times out or the write fails.
        socket.use { s ->
            s.connect(InetSocketAddress(host, port), 4_000)
            s.getOutputStream().apply {
                write(bytes)
                flush()
            }
        }
    }

    /**
     * Escanea la LAN en busca de impresoras térmicas: reúne los hosts de la
     * subred de cada interfaz IPv4 usable y hace un sondeo TCP al 9100 por
     * IP con timeout corto y concurrencia acotada — los monederos y térmicas
     * de red responden de inmediato o nunca. Si dos subredes se solapan (VPN
     * arriba), el `distinct` evita sondear la misma IP dos veces. Luego
     * intenta traducir cada IP a su nombre via DNS inverso (rápido y falla en
     * silencio si no hay PTR — el caso común en LAN sin DNS propio).
     */
    override suspend fun discoverNetworkPrinters(): List<DiscoveredPrinter> = withContext(Dispatchers.IO) {
        val interfaces = runCatching {
            // If interfaces are unavailable or enumeration throws, the host list is empty and
            // discovery returns an empty list rather than failing.
            NetworkInterface.getNetworkInterfaces()?.let { Collections.list(it) } ?: emptyList()
        }.getOrDefault(emptyList())
        val hosts = interfaces.asSequence()
            .filter { runCatching { it.isUp && !it.isLoopback }.getOrDefault(false) }
            .flatMap { iface -> runCatching { iface.interfaceAddresses }.getOrDefault(emptyList()).asSequence() }
            .mapNotNull { ia ->
                val addr = ia.address as? Inet4Address ?: return@mapNotNull null
                // Keeps only 10/8, 172.16/12 and 192.168/16 addresses. Public and link-local
                // interfaces are never scanned.
                if (!addr.isSiteLocalAddress) return@mapNotNull null // ignora APIPA 169.254.x.x
                NetworkScan.subnetHosts(addr.hostAddress ?: return@mapNotNull null, ia.networkPrefixLength.toInt())
            }
            .flatten()
            .distinct()
            .toList()

        // One coroutine is created per host, but at most PROBE_CONCURRENCY sockets connect at the
        // same time.
        val probeLimit = Semaphore(PROBE_CONCURRENCY)
        hosts.map { host ->
            async {
                val open = probeLimit.withPermit {
                    runCatching {
                        // Any failure, whether refused, timed out or unreachable, counts as
                        // closed.
                        Socket().use { it.connect(InetSocketAddress(host, RAW_PRINT_PORT), PROBE_TIMEOUT_MS) }
                        true
                    }.getOrDefault(false)
                }
                if (!open) return@async null
                // `canonicalHostName` hace DNS inverso bloqueante; se mueve a un
                // hilo de IO interrumpible y se acota en el tiempo — si no
                // hay reverso, el nombre queda en null.
                val name = withTimeoutOrNull(NAME_LOOKUP_TIMEOUT_MS) {
                    // runInterruptible lets the timeout interrupt the blocked lookup thread
                    // instead of leaving it running.
                    runInterruptible {
                        runCatching { InetAddress.getByName(host).canonicalHostName }.getOrNull()
                    }
                }?.takeIf { it.isNotBlank() && it != host }
                DiscoveredPrinter(host = host, port = RAW_PRINT_PORT, name = name)
            }
        }.awaitAll().filterNotNull().sortedBy { ipSortKey(it.host) }
    }

    // ── Util ────────────────────────────────────────────────────────────────

    private fun fmtMoney(v: Double): String = com.ixnetra.pos.core.model.moneyCents(kotlin.math.round(v * 100).toInt())

    internal companion object {
        /** Puerto raw ESC/POS — el default de monederos y térmicas de red. */
        const val RAW_PRINT_PORT = 9100

        /** Hosts sondeados en paralelo por el escaneo de red. */
        private const val PROBE_CONCURRENCY = 64

        /** Timeout del sondeo por IP. LAN local: conexión instantánea o nada. */
        private const val PROBE_TIMEOUT_MS = 350

        /** Timeout del DNS inverso por host (best-effort). */
        private const val NAME_LOOKUP_TIMEOUT_MS = 500L

        /** Ordena IPs numéricamente ("10.0.0.9" < "10.0.0.20"). */
        fun ipSortKey(host: String): Long =
            host.split(".").fold(0L) { acc, part -> (acc shl 8) or (part.toLongOrNull() ?: 0L) }
    }
}
