/*
 * Tests SettingsScreen against a real or wrapped JvmPrinterPort, a local PrinterStub and the
 * StubServer. show routes each callback under test into the settings property and leaves the rest
 * as no-ops, so assertions made after runComposeUiTest returns read what the screen saved. Print
 * output is checked through the PrinterStub's recorded jobs, which are polled because a job is
 * recorded only after its connection closes. Binding runs through bindDesktopSerial and is checked
 * against the server's terminal list.
 */
package com.ixnetra.pos.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.AppVersion
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.printing.PrinterPort
import com.ixnetra.pos.core.printing.ReceiptData
import com.ixnetra.pos.core.printing.PrintResult
import com.ixnetra.pos.ui.shell.bindDesktopSerial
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

/** The Más tab's settings screen against the server and printer stand-ins. */
@OptIn(ExperimentalTestApi::class)
class SettingsScreenTest {
    /**
     * A new server per test, since JUnit 5 creates one instance per test method; stop shuts it
     * down.
     */
    private val server = StubServer().also { it.start() }

    @TempDir
    lateinit var jobsDir: Path

    @AfterEach
    fun stop() = server.stop()

    private val venue = Venue("ven-terraza", "La Terraza Centro", "RESTAURANT")
    /**
     * Delegated to Compose state, so writes from callbacks recompose the screen. The value also
     * outlives a runComposeUiTest block, which the binding test relies on across two runs.
     */
    private var settings by mutableStateOf(PosSettings(touchMode = false, firstRunComplete = true))
    private val opened = mutableListOf<String>()
    /**
     * Handed to bindDesktopSerial as state holders; only bindError's value is shown to the screen.
     */
    private val bindError = mutableStateOf<String?>(null)
    private val bindSuccess = mutableStateOf<String?>(null)

    /** The system list of this machine plus one installed printer, so the spooler pick can be seen. */
    private class WithKitchenPrinter(private val real: PrinterPort) : PrinterPort by real {
        // Everything else is delegated to the wrapped port; only the system list is replaced.
        override fun listSystemPrinters() = listOf("Cocina-USB")
    }

    private fun ComposeUiTest.show(printer: PrinterPort = JvmPrinterPort(), role: String = "OWNER", api: IxnetraApi = HttpIxnetraApi(server.baseUrl)) {
      // Uses the first staff member with the role; first throws if none has it.
      val token = server.state.issueToken(server.state.staff.first { it.role == role }, venue.id)
      setContent {
        // The bind runs in this composition-scoped coroutine, which is cancelled when the content
        // leaves.
        val scope = rememberCoroutineScope()
        // bindMatchesDevice compares the bound venue's id with this venue, which decides whether
        // bind or unbind is offered.
        SettingsScreen(
            printer = printer, settings = settings,
            onPrinterConfigChange = { settings = settings.copy(receiptPrinter = it) },
            onPrinterPortSelected = { settings = settings.copy(kitchenPrinter = it) },
            onAutoConnectChange = {}, onBtFavoritesChange = {},
            onInAppAutoPrintChange = { settings = settings.copy(autoPrintComandas = it) },
            onPrintMethodPreferenceChange = {}, onPrintServerBuildChange = {}, onPrintWifiDriverErrorChange = {},
            onPrintAnnouncedSupportedChange = {},
            onEmitComandaFromBillChange = { settings = settings.copy(emitComandaFromBill = it) },
            bindError = bindError.value, venueName = venue.name, bindMatchesDevice = settings.boundVenue?.id == venue.id,
            onBindMulti = { bindDesktopSerial(scope, bindError, { settings = it }, settings, venue, api, token, bindSuccess) },
            onUnbindMulti = { settings = settings.copy(boundVenue = null, cachedPrintConfig = null, deviceSerial = null) },
            printConfig = settings.cachedPrintConfig, printConfigCache = null, venueId = venue.id, api = api,
            openUrl = { opened += it }, staffRole = role, onOpenImpresion = {},
        )
      }
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    @Test
    fun `receipt printer by address and kitchen printer from the system list are saved and used to print`() {
        val printerStub = PrinterStub(jobsDir.toFile())
        val port = printerStub.start()
        try {
            runComposeUiTest {
                show(WithKitchenPrinter(JvmPrinterPort()))
                // The first match is taken because several sections may offer the same option;
                // here it is the receipt printer.
                onAllNodesWithText("Impresora de red")[0].performClick()
                onAllNodes(hasSetTextAction())[0].performTextReplacement("127.0.0.1:$port")
                // Index 0 saves the receipt printer and index 1 the kitchen printer, in screen
                // order.
                onAllNodesWithText("Guardar")[0].performClick()
                onNodeWithText("Cocina-USB").performClick()
                onAllNodesWithText("Guardar")[1].performClick()
            }
            // The receipt printer is saved as TCP at the typed address, and the kitchen printer as
            // SPOOLER under its system name.
            assertEquals(PrinterConfig("127.0.0.1:$port", "TCP", true, true), settings.receiptPrinter)
            assertEquals(PrinterConfig("Cocina-USB", "SPOOLER", true, false), settings.kitchenPrinter)
            // Prints outside the UI with the saved config, which shows the stored value is usable
            // and not just displayed.
            val r = runBlocking { JvmPrinterPort().printReceipt(settings.receiptPrinter!!, ReceiptData("La Terraza Centro", null, emptyList(), 5600)) }
            assertEquals(PrintResult.Ok, r)
            // The stand-in saves the job once the connection closes.
            repeat(100) { if (printerStub.jobs.isEmpty()) Thread.sleep(50) }
            assertTrue(printerStub.jobs.single().text.contains("La Terraza Centro"))
        } finally {
            printerStub.stop()
        }
    }

    @Test
    fun `test print and drawer pulse reach the printer, an unreachable one reports the error`() {
        val printerStub = PrinterStub(jobsDir.toFile())
        val port = printerStub.start()
        // Binds a free port and closes it at once, so connecting there is refused.
        val closed = ServerSocket(0).use { it.localPort }
        try {
            runComposeUiTest {
                show()
                onAllNodesWithText("Impresora de red")[0].performClick()
                val address = onAllNodes(hasSetTextAction())[0]
                address.performTextReplacement("127.0.0.1:$port")
                onAllNodesWithText("Imprimir prueba")[0].performScrollTo().performClick()
                waitFor("Prueba enviada a la impresora")
                onNodeWithText("Abrir cajón").performScrollTo().performClick()
                waitFor("Pulso de cajón enviado")
                address.performTextReplacement("127.0.0.1:$closed")
                onAllNodesWithText("Imprimir prueba")[0].performScrollTo().performClick()
                // Matches part of the connection error's message that the screen shows.
                waitFor("refused")
            }
            repeat(100) { if (printerStub.jobs.size < 2) Thread.sleep(50) }
            // Exactly two jobs, the test print and the drawer pulse; the refused print adds none.
            assertEquals(2, printerStub.jobs.size)
            assertTrue(printerStub.jobs[0].text.contains("Prueba de impresión"))
            // ESC p: the drawer kick.
            assertTrue(printerStub.jobs[1].bytes.toList().windowed(2).contains(listOf<Byte>(0x1B, 0x70)))
        } finally {
            printerStub.stop()
        }
    }

    @Test
    fun `binding registers this terminal and keeps venue and serial, unbinding clears them`() {
        runComposeUiTest {
            show()
            onNodeWithText("Vincular equipo").performClick()
            waitFor("Desvincular equipo")
        }
        // Read after the first run ends; the settings property keeps the serial saved by the bind.
        val serial = settings.deviceSerial!!
        assertEquals(BoundVenue("ven-terraza", "La Terraza Centro", "RESTAURANT"), settings.boundVenue)
        assertTrue(server.state.venues.getValue("ven-terraza").terminals.any { it.serialNumber == serial })
        // A fresh composition built from the bound settings, so the serial and unbind button
        // appear without binding again.
        runComposeUiTest {
            show()
            onNodeWithText("Serie del equipo: $serial").assertExists()
            onNodeWithText("Desvincular equipo").performClick()
            waitFor("Vincular equipo")
        }
        assertNull(settings.boundVenue)
        assertNull(settings.deviceSerial)
    }

    @Test
    fun `a waiter is offered no bind button`() {
        runComposeUiTest {
            show(role = "WAITER")
            onNodeWithText("Solo un gerente puede vincular este equipo.").assertExists()
            // Checks absence by counting zero matches, since assertDoesNotExist would not cover
            // several nodes.
            assertEquals(0, onAllNodesWithText("Vincular equipo").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun `the version card asks with this build's code and offers the newer download`() {
        runComposeUiTest {
            show()
            onNodeWithText("Buscar actualización").performClick()
            waitFor("Hay una nueva versión: 1.0.74")
            onNodeWithText("Descargar").performClick()
        }
        assertEquals(listOf("http://127.0.0.1:8080/downloads/ixnetra-pos-1.0.74.jar"), opened)
        val call = server.state.calls.last { it.path.endsWith("/updates/check") }
        // The update check sends this build's AppVersion.CODE as the versionCode query parameter.
        assertEquals(AppVersion.CODE.toString(), call.query["versionCode"])
    }
}
