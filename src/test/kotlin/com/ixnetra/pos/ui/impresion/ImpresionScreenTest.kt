/*
 * Covers the printing settings modal (ImpresionScreen), the ComandaRecoveryCard, and the plain
 * rules in ImpresionLogic and NetworkScan. The modal tests talk to a StubServer through
 * HttpPrintStationsApi with an owner's token, then check the venue's printers, stations,
 * categoryRouting and recorded calls directly. ScanAnswers replaces the network scan, so no
 * discovery runs. The recovery test needs no server: it makes real TCP print attempts fail against
 * a closed local port, records them in a ComandaPrintCenter, then starts a PrinterStub on that
 * port so the retry succeeds. The last two tests call the validation and subnet functions
 * directly, with no UI.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import com.ixnetra.pos.core.api.HttpPrintStationsApi
import com.ixnetra.pos.core.printing.ComandaDispatcher
import com.ixnetra.pos.core.printing.ComandaLine
import com.ixnetra.pos.core.printing.ComandaPrintCenter
import com.ixnetra.pos.core.printing.DiscoveredPrinter
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.NetworkScan
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.printing.RoutableComandaLine
import com.ixnetra.stubs.PrinterStub
import com.ixnetra.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Path

/** The Impresión modal (printers, stations, routing, preview) and the comanda recovery card. */
@OptIn(ExperimentalTestApi::class)
class ImpresionScreenTest {
    private val server = StubServer().also { it.start() }
    /**
     * The first OWNER in the seeded staff list; the token is bound to ven-terraza, the venue every
     * modal call here uses.
     */
    private val token = server.state.issueToken(server.state.staff.first { it.role == "OWNER" }, "ven-terraza")
    private val venue get() = server.state.venues.getValue("ven-terraza")

    @TempDir
    lateinit var jobsDir: Path

    @AfterEach
    fun stop() = server.stop()

    /** A port whose network scan answers one printer, so no real discovery runs. */
    private class ScanAnswers(private val real: PrinterPort) : PrinterPort by real {
        // Only discovery is overridden; every other PrinterPort member is delegated to real
        // through Kotlin's by clause.
        override suspend fun discoverNetworkPrinters() = listOf(DiscoveredPrinter("10.0.0.7", 9100, "Impresora EPSON"))
    }

    /**
     * Waits for the seeded printer "Impresora cocina" so the lists have loaded before a section is
     * chosen, then taps the first node carrying the section's name.
     */
    private fun ComposeUiTest.open(section: String? = null) {
        setContent { ImpresionScreen(ImpresionState(HttpPrintStationsApi(server.baseUrl), "ven-terraza", token), {}, ScanAnswers(JvmPrinterPort())) }
        waitFor("Impresora cocina")
        section?.let { onAllNodesWithText(it)[0].performClick() }
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    /**
     * i counts editable fields in semantics tree order, so 0 is the first field of the open form.
     */
    private fun ComposeUiTest.field(i: Int, text: String) = onAllNodes(hasSetTextAction())[i].performTextReplacement(text)

    @Test
    fun `printers are created from a network scan pick, edited and deleted, with the form validated`() = runComposeUiTest {
        open()
        onNodeWithText("Nueva impresora").performClick()
        // Saving an empty form shows the name error, and nothing is sent, since the POST check at
        // the end expects exactly one creation.
        onNodeWithText("Guardar").performClick()
        waitFor("Escribe un nombre para la impresora")
        field(0, "Barra 2")
        onNodeWithText("Buscar impresoras en la red").performClick()
        waitFor("Impresora EPSON")
        onNodeWithText("Impresora EPSON").performClick()
        onNodeWithText("Guardar").performClick()
        waitUntil(timeoutMillis = 10_000) { venue.printers.any { it.name == "Barra 2" && it.address == "10.0.0.7:9100" } }
        waitFor("Barra 2")
        // Index 1 takes the second Editar button, Barra 2's, because the seeded printer's row
        // comes first.
        onAllNodesWithText("Editar")[1].performClick()
        field(0, "Barra Dos")
        onNodeWithText("Guardar").performClick()
        waitUntil(timeoutMillis = 10_000) { venue.printers.any { it.name == "Barra Dos" } }
        waitFor("Barra Dos")
        onAllNodesWithText("Eliminar")[1].performClick()
        waitFor("¿Eliminar impresora?")
        // The confirm dialog's button is the last Eliminar node, after the buttons on each row.
        onAllNodesWithText("Eliminar").onLast().performClick()
        waitUntil(timeoutMillis = 10_000) { venue.printers.none { it.name == "Barra Dos" } }
        // Only non-GET printer calls are compared, so list reloads between steps don't affect the
        // expected order of create, update and delete.
        assertEquals(listOf("POST", "PUT", "DELETE"), server.state.calls.filter { "/printers" in it.path && it.method != "GET" }.map { it.method })
    }

    @Test
    fun `a station is created with its printer, two copies and as the default`() = runComposeUiTest {
        open("Estaciones")
        onNodeWithText("Nueva estación").performClick()
        field(0, "Postres")
        // Several nodes carry the printer name; the last one is taken as the choice inside the
        // station form.
        onAllNodesWithText("Impresora cocina").onLast().performClick()
        // One tap on + moves the copies to 2, as asserted below; validateStationForm only accepts
        // values from 1 to 5.
        onNodeWithText("+").performClick()
        // The form's only toggleable node, which sets the new station as the default.
        onNode(isToggleable()).performClick()
        onNodeWithText("Guardar").performClick()
        waitUntil(timeoutMillis = 10_000) { venue.stations.any { it.name == "Postres" } }
        val postres = venue.stations.single { it.name == "Postres" }
        assertEquals("prn-cocina", postres.printerId)
        assertEquals(2, postres.copies)
        // After saving, Postres is the only station marked default.
        assertEquals(listOf("Postres"), venue.stations.filter { it.isDefault }.map { it.name })
        waitFor("2 copias")
        // The new station's Eliminar is the last one in the list; a second, last Eliminar inside
        // the dialog confirms.
        onAllNodesWithText("Eliminar").onLast().performClick()
        waitFor("¿Eliminar estación?")
        onAllNodesWithText("Eliminar").onLast().performClick()
        waitUntil(timeoutMillis = 10_000) { venue.stations.none { it.name == "Postres" } }
    }

    @Test
    fun `routing a category to a station is saved`() = runComposeUiTest {
        open("Ruteo")
        waitFor("Postres")
        // Tacos, Bebidas, Postres: the third "Barra" chip is Postres'.
        onAllNodesWithText("Barra")[2].performClick()
        onNodeWithText("Guardar ruteo").performClick()
        waitFor("Ruteo guardado")
        assertEquals("st-barra", venue.categoryRouting["cat-postres"])
        // A category that was not touched keeps its routing to st-cocina, so saving sends only the
        // change.
        assertEquals("st-cocina", venue.categoryRouting["cat-tacos"])
    }

    @Test
    fun `the simulator previews which station prints each item`() = runComposeUiTest {
        open("Probar")
        onNodeWithText("Simular comanda").performClick()
        waitFor("Taco al pastor")
        // Products in seed order: Taco al pastor … Agua de horchata is the fourth.
        onAllNodes(isToggleable())[0].performClick()
        onAllNodes(isToggleable())[3].performClick()
        onNodeWithText("Simular").performClick()
        waitFor("1 × Taco al pastor")
        onNodeWithText("1 × Agua de horchata").assertExists()
        onNodeWithText("Cocina").assertExists()
        onNodeWithText("Barra").assertExists()
        // The preview request body must name p-horchata, which shows that the selected products
        // reach the /routing/preview call.
        assertTrue(server.state.calls.any { it.path.endsWith("/routing/preview") && "p-horchata" in it.body })
    }

    @Test
    fun `a failed comanda is retried from the recovery card, another one is discarded`() {
        // Binds an ephemeral port and closes it at once, which leaves a local port with no
        // listener until the PrinterStub takes it.
        val free = ServerSocket(0).use { it.localPort }
        val printer = PrinterStub(jobsDir.toFile())
        val center = ComandaPrintCenter(ComandaDispatcher(JvmPrinterPort())) { 1L }
        val line = RoutableComandaLine("p-pastor", "cat-tacos", ComandaLine(1, "Taco al pastor"))
        // Prints one comanda line to target through a new dispatcher and records the outcome in
        // center; while nothing listens, the print fails and the order joins center.pending.
        fun fail(order: String, target: String = "127.0.0.1:$free") = runBlocking {
            val out = ComandaDispatcher(JvmPrinterPort()).printLiveComanda("Mostrador", order, listOf(line), null, PrinterConfig(target, "TCP"), "RESTAURANT")
            center.record(order, out)
        }
        // Recorded before the UI starts, so the card shows one unprinted comanda when it first
        // appears.
        fail("1001")
        try {
            runComposeUiTest {
                setContent { ComandaRecoveryCard(center) }
                waitFor("1 comanda sin imprimir")
                // The printer starts on the free port only after the card is shown, so the retry
                // is the first attempt that can succeed.
                printer.start(free)
                onNodeWithText("Reintentar").performClick()
                // A successful retry must both empty pending and leave exactly one job on the
                // printer.
                waitUntil(timeoutMillis = 10_000) { center.pending.value.isEmpty() && printer.jobs.size == 1 }
                assertTrue(printer.jobs.single().text.contains("Taco al pastor"))
                // Port 0 fails without touching the network.
                fail("1002", "127.0.0.1:0")
                // The second failure is recorded while the card is on screen, so the card has to
                // pick it up from the pending flow.
                assertEquals(1, center.pending.value.size)
                waitFor("Orden 1002")
                onNodeWithText("Descartar").performClick()
                waitFor("¿Descartar comanda?")
                onAllNodesWithText("Descartar").onLast().performClick()
                waitUntil(timeoutMillis = 10_000) { center.pending.value.isEmpty() }
            }
        } finally {
            // Runs even if the UI test throws, because the PrinterStub is not covered by the
            // AfterEach hook.
            printer.stop()
        }
    }

    @Test
    fun `printer form rules`() {
        // A network printer needs an address, while a USB printer accepts an empty one.
        assertNull(ImpresionLogic.validatePrinterForm("Caja", "NETWORK", "10.0.0.7"))
        assertNull(ImpresionLogic.validatePrinterForm("USB caja", "USB", ""))
        assertEquals("Escribe la dirección IP de la impresora", ImpresionLogic.validatePrinterForm("Caja", "NETWORK", " "))
        // A port after the colon is checked against 1-65535, and the message repeats the rejected
        // value.
        assertEquals("Puerto de impresora fuera de rango (1-65535): 99999", ImpresionLogic.validatePrinterForm("Caja", "NETWORK", "10.0.0.7:99999"))
        // A copies value of 0 is below the minimum of 1.
        assertEquals("Las copias van de 1 a 5", ImpresionLogic.validateStationForm("Barra", 0))
    }

    @Test
    fun `the network scan covers at most the device's own 24 hosts and never the device`() {
        // A /16 is still limited to the device's own /24: 253 hosts, which are .1 to .254 without
        // the device's own .40.
        val hosts = NetworkScan.subnetHosts("10.20.30.40", 16)
        assertEquals(253, hosts.size)
        assertEquals("10.20.30.1", hosts.first())
        assertEquals("10.20.30.254", hosts.last())
        assertTrue("10.20.30.40" !in hosts)
        // With a /30 the list starts at .1 and .2; take(2) checks only those first entries.
        assertEquals(listOf("192.168.1.1", "192.168.1.2"), NetworkScan.subnetHosts("192.168.1.0", 30).take(2))
        // An octet above 255, or a /31 prefix, yields an empty list instead of an exception.
        assertEquals(emptyList<String>(), NetworkScan.subnetHosts("10.0.0.256", 24))
        assertEquals(emptyList<String>(), NetworkScan.subnetHosts("10.0.0.1", 31))
    }
}
