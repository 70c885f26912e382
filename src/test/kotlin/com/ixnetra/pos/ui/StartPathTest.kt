/*
 * Starts the app's Root composable with the real HTTP client, the file-based pending and settings
 * stores and the JVM printer port. All of these point at a StubServer and a temp data folder. The
 * tests walk the start path: e-mail login, venue choice, PIN sign-in on a bound terminal, the
 * shell rail, the home cards, binding, and printer settings. Settings written by saved() before
 * startRoot() decide which screen opens. Several tests start Root twice over the same folder to
 * check what the earlier run stored. Waits poll for text for up to ten seconds because loading is
 * asynchronous.
 */
package com.ixnetra.pos.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.api.HttpPrintStationsApi
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.core.printing.FileSettingsStore
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.abs
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue

/** The start path through the app's own Root, against the server stand-in and the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class StartPathTest {
    /**
     * The stub starts when the test instance is built; JUnit builds one instance per test method,
     * and stop() shuts the stub down after each test.
     */
    private val server = StubServer().also { it.start() }

    @TempDir
    lateinit var dataDir: Path

    @AfterEach
    fun stop() = server.stop()

    private val terraza = BoundVenue("ven-terraza", "La Terraza Centro", "RESTAURANT")

    /** Saved settings as a previous run would have left them; the welcome and setup prompt already seen. */
    private fun saved(settings: PosSettings = PosSettings()) =
        runBlocking { FileSettingsStore(dataDir).save(settings.copy(firstRunComplete = true, setupPromptDismissed = true, touchMode = false)) }

    private fun ComposeUiTest.startRoot() = setContent {
        // Each start builds new stores over the same folder, so the UI sees whatever saved() or an
        // earlier run wrote.
        Root(HttpIxnetraApi(server.baseUrl), FilePendingStore(dataDir), JvmPrinterPort(), FileSettingsStore(dataDir))
    }

    private fun ComposeUiTest.waitFor(text: String, substring: Boolean = false) =
        waitUntilAtLeastOneExists(hasText(text, substring), 10_000)

    private fun ComposeUiTest.logIn(email: String, password: String) {
        waitFor("Bienvenido de nuevo")
        // On the login screen, the first editable field is the e-mail and the second is the
        // password.
        onAllNodes(hasSetTextAction())[0].performTextReplacement(email)
        onAllNodes(hasSetTextAction())[1].performTextReplacement(password)
        onNodeWithText("Entrar").performClick()
    }

    private fun ComposeUiTest.typePin(pin: String) {
        waitFor("Ingresa tu PIN para vender")
        // Each PIN digit is a keypad button labelled with that digit.
        pin.forEach { onNodeWithText(it.toString()).performClick() }
        onNodeWithText("Entrar").performClick()
    }

    @Test
    fun rootOpensOnTheLoginScreen() = runComposeUiTest {
        startRoot()
        waitFor("Bienvenido de nuevo")
        onNodeWithText("Entrar").assertExists()
        // The hint names the host taken from the stub's base URL.
        onNodeWithText("Conecta a 127.0.0.1").assertExists()
    }

    @Test
    fun wrongPasswordStaysOnLoginAndTheEmailIsRemembered() = runComposeUiTest {
        saved()
        startRoot()
        logIn("gerente@ixnetra.test", "otra")
        waitFor("Correo o contraseña incorrectos")
        onNodeWithText("Bienvenido de nuevo").assertExists()
        // Only the password is typed again, because the e-mail field kept its value after the
        // failed login.
        onAllNodes(hasSetTextAction())[1].performTextReplacement("Gerente2024!")
        onNodeWithText("Entrar").performClick()
        waitFor("Hola, Luis", substring = true)
        // A successful login stores the e-mail for the next start.
        assertEquals("gerente@ixnetra.test", runBlocking { FileSettingsStore(dataDir).load() }.lastLoginEmail)
    }

    @Test
    fun severalVenuesArePickedAndOneVenueGoesStraightIn() {
        runComposeUiTest {
            saved()
            startRoot()
            logIn("dueno@ixnetra.test", "Dueno2024!")
            // The owner account has several venues, so it lands on the picker.
            waitFor("Elige una sucursal")
            onNodeWithText("Estudio Norte").performClick()
            waitFor("Hola, Sofía", substring = true)
            assertTrue(onAllNodesWithText("Estudio Norte").fetchSemanticsNodes().isNotEmpty())
        }
        // This second run reuses the data folder left by the first run.
        runComposeUiTest {
            startRoot()
            logIn("gerente@ixnetra.test", "Gerente2024!")
            waitFor("Hola, Luis", substring = true)
            // The manager has a single venue, so the picker is skipped.
            onNodeWithText("Elige una sucursal").assertDoesNotExist()
        }
    }

    @Test
    fun boundTerminalSignsInByPinAndUnbinds() = runComposeUiTest {
        // A bound venue makes Root open on the PIN screen instead of the login.
        saved(PosSettings(boundVenue = terraza, deviceSerial = "DESKTOP-PRUEBA"))
        startRoot()
        // 9999 matches no staff PIN; 2222 below signs in as Luis.
        typePin("9999")
        waitFor("PIN incorrecto")
        typePin("2222")
        waitFor("Hola, Luis", substring = true)
        onNodeWithText("Salir").performClick()
        onNodeWithText("Cambiar de sucursal").performClick()
        waitFor("Bienvenido de nuevo")
        // The unbind is written asynchronously, so the test polls the stored settings until it
        // appears.
        waitUntil(timeoutMillis = 10_000) { runBlocking { FileSettingsStore(dataDir).load() }.boundVenue == null }
        // Unbinding also clears the stored device serial.
        assertNull(runBlocking { FileSettingsStore(dataDir).load() }.deviceSerial)
    }

    @Test
    fun shellRailFollowsVenueTypeAndRoleAndTakesTheBrandColour() = runComposeUiTest {
        saved(PosSettings(boundVenue = terraza))
        startRoot()
        typePin("3333")
        waitFor("Hola, Carla", substring = true)
        // For this restaurant venue and Carla's sign-in, the rail shows these eight items and none
        // of the five below.
        listOf("Inicio", "Mesas", "Cobrar", "Cocina", "Caja", "Ventas", "Horarios", "Más").forEach { railItem(it).assertExists() }
        listOf("Vender", "Inventario", "Citas", "Catálogo", "Clientes").forEach { railItem(it).assertDoesNotExist() }
        waitFor("Ir a Caja")
        // Checking the colour needs painted pixels, so the test waits until the button is drawn in
        // the expected brand colour.
        waitUntil(timeoutMillis = 10_000) { onNodeWithText("Ir a Caja").hasColour(Color(0xFF0E7C66)) }
        railItem("Caja").performClick()
        // Clicking a rail item selects it, and the home shortcuts leave the screen.
        onNode(hasText("Caja") and isSelected()).assertExists()
        onNodeWithText("Accesos rápidos").assertDoesNotExist()
        onNodeWithText("Salir").performClick()
        // Salir from a bound shell returns to the PIN screen, not to the login.
        waitFor("Ingresa tu PIN para vender")
    }

    @Test
    fun homeShowsShiftTablesAndTodaysOrdersAndItsCardsSwitchTabs() = runComposeUiTest {
        saved(PosSettings(boundVenue = terraza))
        val zone = ZoneId.systemDefault()
        // The expected count comes from the stub's own orders: paid ones created on today's
        // calendar day in the system zone.
        val paidToday = server.state.venues.getValue("ven-terraza").orders
            .count { it.paymentStatus == "PAID" && LocalDate.ofInstant(it.createdAt, zone) == LocalDate.now(zone) }
        startRoot()
        typePin("3333")
        waitFor("Turno abierto")
        onNodeWithText("Desde ", substring = true).assertExists()
        waitFor("$paidToday órdenes cobradas")
        waitFor("mesa con cuenta abierta")
        // The update banner pushes the cards down when it shows; click once it is there.
        waitFor("Hay una nueva versión", substring = true)
        onNodeWithText("Ver ventas").performClick()
        // The Ver ventas card switches the selected rail item to Ventas.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Ventas") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(onAllNodesWithText("Accesos rápidos").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aManagerSignedInByEmailBindsThisTerminalAndTheNextStartAsksForAPin() {
        // The manager signs in with no bound venue and binds from the Más tab. The second start
        // over the same folder then opens on the PIN screen.
        saved()
        runComposeUiTest {
            startRoot()
            logIn("gerente@ixnetra.test", "Gerente2024!")
            waitFor("Hay una nueva versión", substring = true)
            railItem("Más").performClick()
            waitFor("Vincular equipo")
            onNodeWithText("Vincular equipo").performScrollTo().performClick()
            // The binding is stored asynchronously, so the test polls until the bound venue is
            // ven-terraza.
            waitUntil(timeoutMillis = 10_000) { runBlocking { FileSettingsStore(dataDir).load() }.boundVenue?.id == "ven-terraza" }
        }
        runComposeUiTest {
            startRoot()
            waitFor("Ingresa tu PIN para vender")
        }
    }

    @Test
    fun enteringCobrarCachesThePrintConfigAndALaterSettingKeepsIt() = runComposeUiTest {
        saved(PosSettings(boundVenue = terraza))
        fun stored() = runBlocking { FileSettingsStore(dataDir).load() }
        setContent {
            // Only this test passes a print-stations API; with it, entering Cobrar caches the
            // venue's print configuration.
            Root(HttpIxnetraApi(server.baseUrl), FilePendingStore(dataDir), JvmPrinterPort(), FileSettingsStore(dataDir), HttpPrintStationsApi(server.baseUrl))
        }
        typePin("3333")
        waitFor("Hay una nueva versión", substring = true)
        railItem("Cobrar").performClick()
        waitUntil(timeoutMillis = 10_000) { stored().cachedPrintConfig?.venueId == "ven-terraza" }
        railItem("Más").performClick()
        waitFor("Impresora de red")
        // The first "Impresora de red" option is the one that sets receiptPrinter, which the check
        // below reads.
        onAllNodesWithText("Impresora de red")[0].performClick()
        onAllNodes(hasSetTextAction())[0].performTextReplacement("127.0.0.1:9100")
        onAllNodesWithText("Guardar")[0].performClick()
        waitUntil(timeoutMillis = 10_000) { stored().receiptPrinter?.target == "127.0.0.1:9100" }
        // Saving the printer must keep the print configuration cached earlier.
        assertEquals("ven-terraza", stored().cachedPrintConfig?.venueId)
    }

    /**
     * Rail items are the selectable nodes, so the same label appearing elsewhere as plain text
     * does not match.
     */
    private fun ComposeUiTest.railItem(label: String) = onNode(hasText(label) and isSelectable())

    /** True when the node's left edge, past the pill's rounding, is painted in [colour]. */
    private fun SemanticsNodeInteraction.hasColour(colour: Color): Boolean {
        val pixels = captureToImage().toPixelMap()
        // Sampling at a tenth of the width and half the height stays clear of the rounded ends; a
        // 200×40 node, for example, is read at pixel (20, 20).
        val c = pixels[pixels.width / 10, pixels.height / 2]
        // Colour channels are floats from 0 to 1, so a tolerance of 0.02 allows about five steps
        // out of 255 per channel.
        return abs(c.red - colour.red) < 0.02f && abs(c.green - colour.green) < 0.02f && abs(c.blue - colour.blue) < 0.02f
    }
}
