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
import com.ixnetra.pos.core.model.ivaBreakdownCents
import com.ixnetra.pos.core.model.moneyCents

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

/**
 * Separa "host:puerto" de una dirección de impresora. Sin puerto se usa 9100;
 * host vacío, puerto no numérico o fuera de 1..65535 devuelven fallo.
 */
fun parseTcpTarget(target: String): Result<Pair<String, Int>> {
    // An empty host, as in ":9100" or "", fails before the port is looked at.
    val host = target.substringBefore(":").ifBlank {
        return Result.failure(IllegalArgumentException("Dirección de impresora vacía"))
    }
    // With no colon this yields "", so both "host" and "host:" fall back to port 9100.
    val portText = target.substringAfter(":", "")
    if (portText.isBlank()) return Result.success(host to 9100)
    val port = portText.toIntOrNull()
        ?: return Result.failure(
            IllegalArgumentException("Puerto de impresora inválido: '$portText'"),
        )
    if (port !in 1..65535) {
        return Result.failure(IllegalArgumentException("Puerto de impresora fuera de rango (1-65535): $port"))
    }
    return Result.success(host to port)
}

// ───────────────────────── Construcción del recibo ─────────────────────────

/**
 * Recibo de VENTA (IVA incluido: el IVA se desglosa a partir del total para
 * mostrarlo). Total destacado + método de pago + cambio. Usa el ancho por
 * defecto de [EscPos].
 */
fun buildReceiptBytes(receipt: ReceiptData, timestamp: String): ByteArray {
    val b = EscPos().init()
    b.alignCenter().largeText(true).line(receipt.venueName).largeText(false)
    receipt.legalName?.takeIf { it.isNotBlank() }?.let { b.line(it) }
    receipt.rfc?.takeIf { it.isNotBlank() }?.let { b.line("RFC: $it") }
    b.line().divider()

    b.alignLeft()
    receipt.orderNumber?.let { b.twoColumns("Orden #:", it) }
    receipt.customerName?.takeIf { it.isNotBlank() }?.let { b.twoColumns("Cliente:", it) }
    b.twoColumns("Fecha:", timestamp)
    b.twoColumns("Tipo:", "En tienda")
    b.divider()

    // Cant | Artículo | Precio
    b.bold(true).threeColumns("Cant", "Articulo", "Precio").bold(false).divider()
    for (ln in receipt.lines) {
        b.threeColumns(ln.quantity.toString(), ln.name, ln.totalCents.moneyCents())
        ln.weightLabel?.takeIf { it.isNotBlank() }?.let { b.line("  $it") }
        ln.modifiers.forEach { b.line("  + $it") }
    }
    b.divider()

    // Descuento informativo: si las líneas brutas exceden el total cobrado.
    val linesGross = receipt.lines.sumOf { it.totalCents }
    // Clamped at zero, so a total above the sum of the lines never shows a negative discount.
    val discount = (linesGross - receipt.totalCents).coerceAtLeast(0)
    if (discount > 0) {
        b.twoColumns("Subtotal:", linesGross.moneyCents())
        b.twoColumns("Descuento:", "-" + discount.moneyCents())
    }

    if (receipt.ivaPercent > 0) {
        // The total already includes IVA, so the split is taken from the charged amount after any
        // discount, not from the gross line sum.
        val (subtotal, iva) = ivaBreakdownCents(receipt.totalCents, receipt.ivaPercent)
        // When a discount row already printed "Subtotal:", this uses a different label so the two
        // are not confused.
        b.twoColumns(if (discount > 0) "Neto sin IVA:" else "Subtotal:", subtotal.moneyCents())
        b.twoColumns("IVA (${receipt.ivaPercent}%):", iva.moneyCents())
    } else if (discount <= 0) {
        b.twoColumns("Subtotal:", receipt.totalCents.moneyCents())
    }
    if (receipt.tipCents > 0) b.twoColumns("Propina:", receipt.tipCents.moneyCents())

    b.divider()
    // Total destacado.
    b.bold(true).doubleHeight(true)
    // The tip sits outside the IVA split and is added only to the printed grand total.
    b.twoColumns("TOTAL:", (receipt.totalCents + receipt.tipCents).moneyCents())
    b.doubleHeight(false).bold(false)

    if (receipt.paymentMethodLabel.isNotBlank()) {
        b.line()
        b.twoColumns("Pago:", receipt.paymentMethodLabel)
        receipt.receivedCents?.let { b.twoColumns("Recibido:", it.moneyCents()) }
        // Change is printed only when positive, so zero or exact payments show no change row.
        receipt.changeCents?.takeIf { it > 0 }?.let { b.bold(true).twoColumns("Cambio:", it.moneyCents()).bold(false) }
    }
    b.line().divider()
    b.alignCenter().line(receipt.footer)
    // Mensaje de promoción del venue: solo si viene relleno.
    receipt.promoFooter?.takeIf { it.isNotBlank() }?.let { msg ->
        b.line()
        // Each line of the message is printed on its own and trimmed. Blank lines are dropped.
        msg.split('\n').forEach { piece -> if (piece.isNotBlank()) b.line(piece.trim()) }
    }
    b.line()
    b.cut()
    return b.bytes()
}

/** Comanda / ticket de cocina por estación. */
fun buildComandaBytes(comanda: ComandaData, timestamp: String, paperWidthMm: Int = 80): ByteArray {
    // The column count follows the paper width, unlike the sale receipt, which keeps the default
    // width.
    val b = EscPos(cols = EscPos.columnsFor(paperWidthMm)).init()
    b.alignCenter().bold(true).line("COMANDA").bold(false)
    comanda.stationLabel?.takeIf { it.isNotBlank() }?.let { b.bold(true).line(it).bold(false) }
    b.largeText(true).line(comanda.origin).largeText(false)
    b.alignLeft().divider()
    comanda.orderNumber?.let { b.twoColumns("Orden:", it) }
    b.twoColumns("Hora:", timestamp)
    comanda.covers?.let { b.twoColumns("Personas:", it.toString()) }
    b.doubleDivider()
    for (ln in comanda.lines) {
        b.doubleHeight(true).line("${ln.quantity}  ${ln.name}").doubleHeight(false)
        ln.modifiers.forEach { b.line("   + $it") }
        ln.notes?.takeIf { it.isNotBlank() }?.let { b.bold(true).line("   * $it").bold(false) }
    }
    b.doubleDivider()
    b.cut()
    return b.bytes()
}
