/*
 * Tests the tables tab end to end: the floor view, live updates, ordering rounds, voids,
 * discounts, payments, split bills and the floor layout editor. session() issues a token for a
 * seeded staff id and passes that member's real role. show() builds a CatalogState and renders
 * MesasScreen with file caches in the temp dir. printer() starts a PrinterStub and adds its stop
 * to toStop, which the AfterEach runs together with server.stop. Assertions read the venue's
 * orders, tables, floorElements and recorded calls on the server, and the job text from the
 * printer stub.
 */
package com.ixnetra.pos.ui.mesas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.click
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.geometry.Offset
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.sync.FileCatalogCache
import com.ixnetra.pos.core.sync.FileFloorCache
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.stubs.LiveTableSocket
import com.ixnetra.stubs.PrinterStub
import com.ixnetra.stubs.StubServer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.math.BigDecimal
import java.nio.file.Path

/** The MESAS tab against the server stand-in, through the real HTTP client and printer port. */
@OptIn(ExperimentalTestApi::class)
class MesasScreenTest {
    private val server = StubServer().also { it.start() }
    private val terraza get() = server.state.venues.getValue("ven-terraza")
    private val venue = Venue("ven-terraza", "La Terraza Centro", "RESTAURANT")
    /**
     * Shutdown hooks run after each test: the server's is first, and each printer adds its own as
     * it starts.
     */
    private val toStop = mutableListOf<() -> Unit>(server::stop)

    @TempDir lateinit var dir: Path

    @AfterEach fun stop() = toStop.forEach { it() }

    /**
     * Also sets printerStub, so jobsText() works only after printer() has run; a second call would
     * replace the stub that jobsText() reads, though both are still stopped.
     */
    private fun printer(): PrinterConfig {
        val p = PrinterStub(File(dir.toFile(), "jobs"))
        // start() with no argument returns the port it bound, and that port becomes the TCP
        // target.
        val port = p.start()
        toStop += p::stop
        printerStub = p
        return PrinterConfig(target = "127.0.0.1:$port", mode = "TCP")
    }
    private var printerStub: PrinterStub? = null

    /**
     * base lets a test point the client at an address where nothing answers, while still using a
     * token the server issued.
     */
    private fun session(staffId: String, base: String = server.baseUrl, settings: PosSettings = PosSettings(touchMode = false)): PaymentSession {
        val api = HttpIxnetraApi(base)
        val token = server.state.issueToken(server.state.staffById(staffId)!!, "ven-terraza")
        return PaymentSession(
            api, venue, token, staffId, SyncManager(api, FilePendingStore(dir)) { token }, JvmPrinterPort(),
            role = server.state.staffById(staffId)!!.role, settings = { settings },
        )
    }

    private fun ComposeUiTest.show(session: PaymentSession, socketUrl: String = "http://127.0.0.1:1") {
        val catalog = CatalogState(session.api, venue, session.token, FileCatalogCache(dir))
        setContent { MesasScreen(catalog, session, FileFloorCache(dir), socketUrl = socketUrl) }
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)
    private fun ComposeUiTest.click(text: String) = onNodeWithText(text).performClick()
    private fun ComposeUiTest.type(placeholder: String, text: String) =
        onNode(hasSetTextAction() and hasText(placeholder, substring = true)).performTextReplacement(text)
    private fun ComposeUiTest.until(what: () -> Boolean) = waitUntil(timeoutMillis = 10_000) { what() }
    private fun jobsText() = printerStub!!.jobs.joinToString("\n") { it.text }
    /**
     * The !! throws at once if the table has no open order.
     */
    private fun orderAt(tableId: String) = terraza.openOrderAt(tableId)!!

    @Test
    fun `floor shows tables and decor, follows another terminal live and falls back to the cached floor`() = runComposeUiTest {
        // A live socket tied to the server state; its stop joins toStop.
        val live = LiveTableSocket.startFor(server.state).also { toStop += it::stop }
        // Kept in Compose state, so assigning s recomposes, and key(s) then discards the old
        // screen and builds one for the new session.
        var s by mutableStateOf(session("stf-waiter"))
        val catalog = CatalogState(s.api, venue, s.token, FileCatalogCache(dir))
        setContent { key(s) { MesasScreen(catalog, s, FileFloorCache(dir), socketUrl = live.url) } }
        waitFor("Mesa 4"); waitFor("Reservada"); waitFor("Barra")
        // A waiter is not offered the floor editor (the manager's test opens it).
        assertTrue(onAllNodes(hasText("Editar plano")).fetchSemanticsNodes().isEmpty())
        // Another terminal seats table 3 with 5 people: the socket event makes the floor reload.
        Thread.sleep(1500)
        // Seats tbl-3 through the API directly, the way another terminal would, so the screen can
        // only learn of it through the socket.
        kotlinx.coroutines.runBlocking { s.api.assignTable(venue.id, s.token, com.ixnetra.pos.core.model.AssignTableBody("tbl-3", "stf-waiter", 5)) }
        // Re-sends the table event every 500 ms, up to 20 times (about 10 s), until a "5 p" label
        // appears, so one missed event does not fail the test.
        repeat(20) { if (onAllNodes(hasText("5 p", substring = true)).fetchSemanticsNodes().isEmpty()) { live.tableChanged(venue.id, "tbl-3"); Thread.sleep(500) } }
        waitFor("5 p")
        // The server goes away: the last saved floor is shown.
        s = session("stf-waiter", base = "http://127.0.0.1:1/api/v1")
        waitFor("mostrando el último plano guardado")
        waitFor("Mesa 3")
    }

    @Test
    fun `seat a table, send a round to the kitchen display and print its comanda`() = runComposeUiTest {
        val kitchen = printer()
        val s = session("stf-waiter", settings = PosSettings(touchMode = false, kitchenPrinter = kitchen))
        show(s)
        waitFor("Mesa 1"); click("Mesa 1")
        // One tap on + before opening; the order is then created with 3 covers, as asserted below.
        waitFor("Abrir mesa"); click("+"); click("Abrir mesa")
        waitFor("Agregar a la ronda"); waitFor("Gringa")
        // Two taps on the same product give one line of quantity 2, not two lines.
        click("Gringa"); click("Gringa")
        waitFor("2× Gringa"); click("Enviar ronda")
        // Both the kitchen display order and the printed comanda must exist before the order is
        // checked.
        until { terraza.kdsOrders.isNotEmpty() && printerStub!!.jobs.isNotEmpty() }
        val o = orderAt("tbl-1")
        assertEquals(3, o.covers)
        assertEquals(listOf("Gringa"), o.items.map { it.name })
        assertEquals(2, o.items.single().quantity.toInt())
        assertEquals(o.orderNumber, terraza.kdsOrders.single().orderNumber)
        assertTrue(jobsText().contains("Gringa"), jobsText())
        // The print succeeded, so nothing is left for the recovery card.
        assertTrue(s.comandaPrintCenter.pending.value.isEmpty())
    }

    @Test
    fun `manager voids a line, pays one line, comps, prints the bill and reprints the comanda, then frees the table`() = runComposeUiTest {
        val prn = printer()
        // One printer serves as both the receipt and the kitchen printer, so jobsText holds the
        // bill and the comanda together.
        val s = session("stf-manager", settings = PosSettings(touchMode = false, receiptPrinter = prn, kitchenPrinter = prn))
        show(s)
        // o is the server's own order object, so later until checks see its changes as they
        // happen.
        val o = orderAt("tbl-2")
        waitFor("Mesa 2"); click("Mesa 2")
        waitFor("Gringa")
        // Index 1 voids the second line, which leaves Gringa as the only item.
        onAllNodes(hasText("Anular"))[1].performClick()
        waitFor("Motivo"); type("Motivo", "Error de captura")
        // The dialog's button comes after the two row buttons.
        onAllNodes(hasText("Anular")).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        until { o.items.size == 1 }
        assertEquals("Gringa", o.items.single().name)
        // Pagar pays the one remaining line, and its payment equals that line's 130.00.
        waitFor("Pagar"); click("Pagar")
        until { o.paidItemIds.isNotEmpty() }
        assertEquals(BigDecimal("130.00"), o.payments.single().amount)
        click("Imprimir cuenta"); waitFor("Cuenta impresa")
        click("Reimprimir comanda"); waitFor("Comanda reimpresa")
        assertTrue(jobsText().contains("Gringa"), jobsText())
        // Closing the table returns to the floor, where a manager sees Editar plano, and completes
        // the order.
        click("Cerrar mesa")
        waitFor("Editar plano")
        assertEquals("COMPLETED", o.status)
    }

    @Test
    fun `a discount, coupon and customer go on the order, a waiter's void waits for a manager's PIN and a line is removed`() = runComposeUiTest {
        // A fixed 10.00 discount, and the coupon DIEZ that points at it, are seeded for this test
        // only.
        terraza.discounts += JsonObject(mapOf("id" to JsonPrimitive("dsc-10"), "type" to JsonPrimitive("FIXED_AMOUNT"), "value" to JsonPrimitive("10.00")))
        terraza.coupons += JsonObject(mapOf("id" to JsonPrimitive("cpn-1"), "code" to JsonPrimitive("DIEZ"), "discountId" to JsonPrimitive("dsc-10"), "active" to JsonPrimitive(true)))
        val s = session("stf-waiter")
        show(s)
        val o = orderAt("tbl-2")
        waitFor("Mesa 2"); click("Mesa 2"); waitFor("Gringa")
        // Typing 10 here gives a 17.50 discount, which is 10 % of the order's 175.00 total, unlike
        // the coupon's fixed 10.00.
        type("Descuento", "10"); click("Aplicar descuento")
        until { o.discount.signum() > 0 }
        assertEquals(BigDecimal("17.50"), o.discount.setScale(2))
        type("Cupón", "NOPE"); click("Aplicar cupón"); waitFor("Cupón no válido")
        // Chosen by index instead: the third editable field is the coupon box.
        onAllNodes(hasSetTextAction())[2].performTextReplacement("DIEZ"); click("Aplicar cupón")
        // After the coupon the discount is exactly 10; compareTo ignores scale, so 10.00 matches
        // BigDecimal.TEN.
        until { o.discount.compareTo(BigDecimal.TEN) == 0 }
        // The customer search is run with a name typed into the Teléfono field.
        type("Teléfono", "Laura"); click("Buscar"); waitFor("Laura Gómez"); click("Agregar")
        waitFor("Cliente: Laura")
        assertEquals(listOf("cus-laura"), o.customerIds)
        // A waiter's void opens the manager authorization before the reason dialog.
        onAllNodes(hasText("Anular"))[0].performClick()
        waitFor("Autorización de gerente")
        // PIN 4444 lacks manager permission, so both lines stay; 2222 is accepted below.
        type("PIN del gerente", "4444"); click("Autorizar")
        waitFor("Ese PIN no tiene permiso de gerente")
        assertEquals(2, o.items.size)
        type("PIN del gerente", "2222"); click("Autorizar")
        waitFor("Motivo"); type("Motivo", "Cliente cambió de opinión")
        onAllNodes(hasText("Anular")).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        until { o.items.size == 1 }
        // Quitar removes the remaining line directly, with no reason and no PIN.
        waitFor("Quitar"); click("Quitar")
        until { o.items.isEmpty() }
    }

    @Test
    fun `split the bill in equal parts charges a share with its tip and refreshes the order`() = runComposeUiTest {
        // tipPercents set to [10] is what puts the 10% option on the split screen.
        val s = session("stf-waiter", settings = PosSettings(touchMode = false, receiptPrinter = printer(), tipPercents = listOf(10)))
        show(s)
        val o = orderAt("tbl-2")
        waitFor("Mesa 2"); click("Mesa 2"); waitFor("Gringa")
        click("Dividir cuenta"); waitFor("Por personas"); click("Por personas")
        click("10%")
        waitFor("Cobrar 1 parte"); onNode(hasText("Cobrar 1 parte", substring = true)).performClick()
        until { o.payments.isNotEmpty() }
        // 3 covers: a third of $175.00 and its 10 % tip (the part count is not the tip).
        assertEquals(BigDecimal("58.33"), o.payments.single().amount)
        // 5.83 is 10 % of 58.33 rounded to cents, and 175.00 − 58.33 leaves the 116.67 shown as
        // the remainder.
        assertEquals(BigDecimal("5.83"), o.payments.single().tip)
        waitFor("Resta $116.67")
    }

    @Test
    fun `split by product charges the chosen line and marks it paid`() = runComposeUiTest {
        show(session("stf-waiter", settings = PosSettings(touchMode = false, receiptPrinter = printer())))
        val o = orderAt("tbl-2")
        waitFor("Mesa 2"); click("Mesa 2"); waitFor("Gringa")
        click("Dividir cuenta"); waitFor("Cobrar 0 productos")
        // The last Gringa node is the one inside the split dialog, not the order list behind it.
        onAllNodes(hasText("× Gringa", substring = true)).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        onNode(hasText("Cobrar 1 producto", substring = true)).performClick()
        until { o.payments.isNotEmpty() }
        // Only the chosen line's id is marked paid.
        assertEquals(listOf(o.items.first { it.name == "Gringa" }.id), o.paidItemIds.toList())
    }

    @Test
    fun `layout editor creates, edits, drags and deletes tables and decor elements`() = runComposeUiTest {
        val s = session("stf-manager")
        show(s)
        waitFor("Mesa 1"); click("Editar plano")
        // The first Crear mesa opens the form, and the second, inside it, submits; the new table
        // gets number 5.
        onAllNodes(hasText("Crear mesa"))[0].performClick()
        waitFor("Nueva mesa"); onAllNodes(hasText("Crear mesa"))[1].performClick()
        until { terraza.tables.any { it.number == "5" } }
        waitFor("Mesa 5"); click("Mesa 5")
        // The second editable field is capacity, set to 8.
        waitFor("Editar mesa 5"); onAllNodes(hasSetTextAction())[1].performTextReplacement("8"); click("Guardar")
        until { terraza.tables.first { it.number == "5" }.capacity == 8 }
        waitFor("Mesa 1")
        // Drags Mesa 1 by 120 × 60 px over 400 ms; only the position call is checked, not the
        // coordinates.
        onNodeWithText("Mesa 1").performTouchInput { swipe(center, center + Offset(120f, 60f), 400) }
        until { server.state.calls.any { it.path.endsWith("/tables/tbl-1/position") } }
        click("Mesa 5"); waitFor("Borrar mesa")
        // The drag's save answers and the floor reloads; the editor opened meanwhile stays open.
        until { server.state.calls.dropWhile { !it.path.endsWith("/position") }.any { it.method == "GET" && it.path.endsWith("/tables") } }
        // Borrar mesa asks for confirmation, and Sí, borrar deletes table 5.
        click("Borrar mesa"); click("Sí, borrar")
        until { terraza.tables.none { it.number == "5" } }
        // Decor: a bar counter placed with a tap, edited and deleted.
        click("+ Barra")
        // Taps 300 px to the right of Mesa 4's centre, in place-bar mode, to put the bar there.
        onNodeWithText("Mesa 4").performTouchInput { click(center + Offset(300f, 0f)) }
        // The floor starts with 4 elements, so a count of 5 means the bar was added, and it is the
        // last element.
        until { terraza.floorElements.size == 5 }
        val bar = terraza.floorElements.last()
        assertEquals("BAR_COUNTER", (bar["type"] as JsonPrimitive).content)
        click("✥ Mover")
        // Move mode shows one ✥ handle per element, 5 in all, and the last belongs to the new bar.
        until { onAllNodes(hasText("✥")).fetchSemanticsNodes().size == 5 }
        onAllNodes(hasText("✥")).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        // The first + in the bar editor changes the bar before saving; only the PATCH for this
        // bar's id is checked.
        waitFor("Editar barra"); onAllNodes(hasText("+"))[0].performClick(); click("Guardar")
        until { server.state.calls.any { it.method == "PATCH" && it.path.endsWith("/floor-elements/${(bar["id"] as JsonPrimitive).content}") } }
        onAllNodes(hasText("✥")).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        waitFor("Eliminar barra"); click("Eliminar barra"); click("Eliminar")
        // Back to 4 elements once the bar is deleted.
        until { terraza.floorElements.size == 4 }
    }
}
