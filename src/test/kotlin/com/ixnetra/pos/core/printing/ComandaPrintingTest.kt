package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.api.HttpPrintStationsApi
import com.ixnetra.pos.core.api.PrintConfigDto
import com.ixnetra.pos.core.api.PrintConfigPrinterDto
import com.ixnetra.pos.core.api.PrintConfigStationDto
import com.ixnetra.pos.core.api.RoutingRuleDto
import com.ixnetra.stubs.PrinterStub
import com.ixnetra.stubs.StubServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * Kitchen comandas: station routing, sending over TCP to the printer stand-in, and the print
 * center that keeps failed sends for a retry.
 */
class ComandaPrintingTest {
    /**
     * A fresh directory per test holds the printer's saved jobs and the settings store.
     */
    @TempDir lateinit var dir: Path
    private val toStop = mutableListOf<() -> Unit>()

    /**
     * JUnit runs this after each test, even one that fails, so servers and printers started by
     * helpers are always stopped.
     */
    @AfterEach fun stop() = toStop.forEach { it() }

    private fun printer(port: Int = 0): Pair<PrinterStub, Int> {
        val p = PrinterStub(File(dir.toFile(), "jobs"))
        val bound = p.start(port)
        toStop += { p.stop() }
        return p to bound
    }

    /**
     * Opens and closes a socket to obtain a port with nothing listening yet; the retry test first
     * sends to it and fails, then binds the printer there.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /** The stand-in saves a job on its own thread once the socket closes. */
    private fun PrinterStub.awaitJobs(n: Int): List<String> {
        // Polls every 20 ms for up to 5 seconds and returns whatever has arrived, so the size
        // assertions that follow catch a job that never came.
        val until = System.currentTimeMillis() + 5_000
        while (jobs.size < n && System.currentTimeMillis() < until) Thread.sleep(20)
        return jobs.map { it.text }
    }

    private fun line(productId: String?, categoryId: String?, name: String, qty: Int = 1, mods: List<String> = emptyList()) =
        RoutableComandaLine(productId, categoryId, ComandaLine(qty, name, mods))

    @Test
    fun `venue print config routes each line to its station printer and reports lines with no station`() = runBlocking {
        val server = StubServer().also { it.start(); toStop += it::stop }
        val (printer, port) = printer()
        val venue = server.state.venues.getValue("ven-terraza")
        venue.printers.single().address = "127.0.0.1:$port"
        val token = server.state.issueToken(server.state.staff.first { it.id == "stf-manager" }, venue.id)
        val cache = PrintConfigCache(FileSettingsStore(dir), HttpPrintStationsApi(server.baseUrl)) { 1_000L }
        val config = cache.refresh(venue.id, token)!!
        // refresh stores what it fetched, so cached returns the same config.
        assertEquals(config, cache.cached(venue.id))

        val outcome = ComandaDispatcher(JvmPrinterPort()).printLiveComanda(
            origin = "Mesa 2",
            orderNumber = "1003",
            lines = listOf(
                line("p-pastor", "cat-tacos", "Taco al pastor", 2),
                line("p-horchata", "cat-bebidas", "Agua de horchata"),
                line("p-flan", "cat-postres", "Flan napolitano"),
                line(null, null, "Otro importe"),
            ),
            config = config,
            kitchenPrinter = null,
            venueType = "RESTAURANT",
        )
        // Only the line with neither product nor category has no station, so it is reported as
        // unprinted.
        assertTrue(outcome.routed)
        assertEquals(listOf("Otro importe"), outcome.unprintedLines.map { it.name })
        // Two jobs are expected, one per station.
        val jobs = printer.awaitJobs(2)
        assertEquals(2, jobs.size)
        val cocina = jobs.single { it.contains("Cocina") }
        val barra = jobs.single { it.contains("Barra") }
        assertTrue(cocina.contains("Taco al pastor") && !cocina.contains("Flan"), cocina)
        // p-flan's product override wins over its category's default station.
        assertTrue(barra.contains("Agua de horchata") && barra.contains("Flan napolitano"), barra)

        // The recording time comes from the lambda, as the 5L check below shows.
        val center = ComandaPrintCenter(ComandaDispatcher(JvmPrinterPort())) { 5L }
        center.record("1003", outcome)
        val pending = center.pending.value.single()
        // Unprinted lines become a pending entry whose failed target is labelled "SIN ESTACIÓN".
        assertEquals("SIN ESTACIÓN", pending.failedTargets.single().stationLabel)
        assertEquals(5L, pending.recordedAtMs)

        // With venue type "GYM", no config match and no kitchen printer, nothing is sent and the
        // printer still holds only the two earlier jobs.
        val none = ComandaDispatcher(JvmPrinterPort()).printLiveComanda("Caja", "9", listOf(line("p-pastor", "cat-tacos", "Taco")), config, null, "GYM")
        assertTrue(none.perTarget.isEmpty() && !none.routed)
        assertEquals(2, printer.jobs.size)
    }

    @Test
    fun `routing skips inactive and unreachable stations and merges equal lines`() {
        val config = PrintConfigDto(
            printers = listOf(
                PrintConfigPrinterDto("net", "Red", address = "10.1.1.1"),
                PrintConfigPrinterDto("usb", "USB", connectionType = "USB", address = "usb0"),
            ),
            stations = listOf(
                PrintConfigStationDto("off", "Apagada", "net", active = false),
                PrintConfigStationDto("grill", "Parrilla", "net"),
                PrintConfigStationDto("bar", "Barra", "usb"),
            ),
            defaultStationId = "grill",
            categoryRouting = listOf(RoutingRuleDto(categoryId = "drinks", printStationId = "bar")),
            productOverrides = listOf(RoutingRuleDto(productId = "steak", printStationId = "off")),
        )
        // The two Arrachera lines have the same modifiers in a different order, so they merge into
        // one line of 3. Their product override points at an inactive station, so they fall to the
        // default grill station. The zero-quantity line appears in no group.
        val out = ComandaRouting.routeComanda(
            listOf(
                line("steak", "grill-cat", "Arrachera", 1, listOf("sal", "limón")),
                line("steak", "grill-cat", "Arrachera", 2, listOf("limón", "sal")),
                line("cola", "drinks", "Refresco"),
                line("x", "nada", "Cero", 0),
            ),
            config,
        )
        val grill = out.single { it.station?.id == "grill" }
        assertEquals(listOf(3), grill.lines.map { it.quantity })
        // The drinks station prints on a USB printer this POS can't reach, so it goes unrouted.
        val unrouted = out.single { it.unrouted }
        assertEquals(listOf("Refresco"), unrouted.lines.map { it.name })
        assertNull(unrouted.printer)
        assertEquals(2, out.size)
        // A config with stations and routing rules counts as routing mode.
        assertTrue(ComandaRouting.isRoutingMode(config))
    }

    @Test
    fun `a failed kitchen send stays in the print center until a retry reaches the printer`() = runBlocking {
        val port = freePort()
        val kitchen = PrinterConfig(target = "127.0.0.1:$port", mode = "TCP")
        val dispatcher = ComandaDispatcher(JvmPrinterPort())
        val center = ComandaPrintCenter(dispatcher) { 42L }
        val outcome = dispatcher.printLiveComanda("Para llevar", "77", listOf(line("p", "c", "Gringa")), null, kitchen, null)
        // Nothing listens on the port yet, so the single target fails.
        assertTrue(outcome.perTarget.single().status is SendStatus.SendFailed)

        center.record("77", outcome)
        // An outcome where every target was sent creates no pending entry, leaving only the failed
        // one.
        center.record("78", outcome.copy(perTarget = outcome.perTarget.map { it.copy(status = SendStatus.Sent) }))
        val id = center.pending.value.single().id
        center.retry(id)
        // A retry that fails again keeps the entry.
        assertEquals(1, center.pending.value.size, "still no printer listening")

        val (printer, _) = printer(port)
        center.retry(id)
        assertTrue(center.pending.value.isEmpty())
        assertTrue(printer.awaitJobs(1).single().contains("Gringa"))
    }
}
