/*
 * Renders CajaScreen alone with a PaymentSession built over the real HTTP client, a SyncManager on
 * a file pending store and the JVM printer port, all against a StubServer. When a test asks for
 * one, a PrinterStub listening on a local TCP port serves as the receipt printer. Tests set up or
 * read the stub's ven-terraza state directly and drive the shift, cash-movement, X-report,
 * Z-close, history and offline-sync parts of the tab. They then check both the screen text and
 * what the server or printer received. The seeded running shift starts with $1000.00 and holds a
 * $155.00 cash sale, and several expected amounts are built from those two figures.
 */
package com.ixnetra.pos.ui.caja

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.stubs.PrinterStub
import com.ixnetra.stubs.ShiftRec
import com.ixnetra.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.math.BigDecimal
import java.nio.file.Path
import java.time.Instant
import java.time.temporal.ChronoUnit

/** The Caja tab against the server stand-in and the printer stand-in, through the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class CajaScreenTest {
    private val server = StubServer().also { it.start() }
    /**
     * This is a getter, so each read looks up the current venue record in the stub state.
     */
    private val terraza get() = server.state.venues.getValue("ven-terraza")
    /**
     * The printer is kept here so stop() can shut it down; it stays null when no test asked for
     * one.
     */
    private var printer: PrinterStub? = null

    @TempDir
    lateinit var dataDir: Path

    @AfterEach
    fun stop() {
        server.stop()
        printer?.stop()
    }

    private fun session(withPrinter: Boolean = false): PaymentSession {
        val api = HttpIxnetraApi(server.baseUrl)
        // The token is issued for the cashier at ven-terraza, matching the staff id and venue
        // passed to the session below.
        val token = server.state.issueToken(server.state.staffById("stf-cashier")!!, "ven-terraza")
        val receipt = if (withPrinter) {
            val p = PrinterStub(dataDir.resolve("jobs").toFile()).also { printer = it }
            // start() returns the port the printer stub listens on, and that port becomes the TCP
            // target.
            PrinterConfig("127.0.0.1:${p.start()}", "TCP")
        } else null
        return PaymentSession(
            api, Venue("ven-terraza", "La Terraza Centro", "RESTAURANT"), token, "stf-cashier",
            SyncManager(api, FilePendingStore(dataDir)) { token }, JvmPrinterPort(), role = "CASHIER",
            settings = { PosSettings(receiptPrinter = receipt, touchMode = false) },
        )
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    private fun ComposeUiTest.type(label: String, value: String) =
        onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(value)

    private fun printed(): String {
        val deadline = System.currentTimeMillis() + 10_000
        // This polls every 50 ms for up to 10 s. If no job arrives, it returns an empty string and
        // the caller's assertions fail with that text.
        while (printer!!.jobs.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        return printer!!.jobs.joinToString("\n") { it.text }
    }

    @Test
    fun opensAShiftWithItsStartingCash() = runComposeUiTest {
        // Clearing the seeded shifts leaves no open shift, so the tab offers to open one.
        terraza.shifts.clear()
        setContent { CajaScreen(session()) }
        waitFor("Sin turno abierto")
        type("Fondo inicial", "500")
        onNodeWithText("Abrir turno").performClick()
        waitFor("Turno abierto")
        val shift = terraza.shifts.single()
        assertEquals("OPEN", shift.status)
        // compareTo ignores scale, so 500 and 500.00 both pass.
        assertEquals(0, BigDecimal("500").compareTo(shift.startingCash))
    }

    @Test
    fun recordsCashInAndOutOpeningTheDrawerSessionFirst() = runComposeUiTest {
        setContent { CajaScreen(session()) }
        waitFor("Turno abierto")
        onNodeWithText("Entrada de efectivo").performClick()
        type("Monto", "200")
        type("Nota", "Cambio")
        onNodeWithText("Registrar").performClick()
        // The amount typed as 200 pesos is displayed as $200.00.
        waitFor("Entrada de \$200.00 registrada")
        // The drawer had no session: it was opened with the shift's starting cash.
        assertEquals(0, BigDecimal("1000").compareTo(server.state.drawers.getValue("ven-terraza").single().startingAmount))
        onNodeWithText("Salida de efectivo").performClick()
        type("Monto", "5000")
        onNodeWithText("Registrar").performClick()
        // 5000 is more cash than the drawer holds, so the stub refuses and the screen shows the
        // stub's message.
        waitFor("No se pudo registrar el movimiento: No hay suficiente efectivo en la caja")
        onNodeWithText("Salida de efectivo").performClick()
        type("Monto", "50")
        onNodeWithText("Registrar").performClick()
        waitFor("Salida de \$50.00 registrada")
        // The refused withdrawal is not recorded; only the two accepted moves are.
        assertEquals(listOf("IN" to "200.00", "OUT" to "50.00"), server.state.cashMoves.map { it.type to it.amount.setScale(2).toPlainString() })
        // Later moves reuse the drawer session that was opened for the first one.
        assertEquals(1, server.state.drawers.getValue("ven-terraza").size)
    }

    @Test
    fun xReportShowsAndPrintsTheRunningShiftWithoutClosingIt() = runComposeUiTest {
        setContent { CajaScreen(session(withPrinter = true)) }
        waitFor("Turno abierto")
        onNodeWithText("Lectura X").performClick()
        waitFor("Lectura X enviada a la impresora")
        // Seed: a cash sale of $155.00 and a card sale of $207.00 in the running shift.
        waitFor("Tarjeta crédito")
        val text = printed()
        assertTrue("LECTURA X" in text && "TURNO SIGUE ABIERTO" in text, text)
        // 1000 starting cash + 155 in cash sales = 1155.00; commas are removed in case the amount
        // is printed with a thousands separator.
        assertTrue("1155.00" in text.replace(",", ""), text)
        // The report is fetched from the shifts summary endpoint with a startTime query parameter.
        assertTrue(server.state.calls.any { it.path.endsWith("/shifts/summary") && it.query["startTime"] != null })
        // An X report leaves the shift open.
        assertEquals("OPEN", terraza.shifts.single().status)
    }

    @Test
    fun corteZClosesTheShiftAndPrintsDeclaredAgainstExpected() = runComposeUiTest {
        setContent { CajaScreen(session(withPrinter = true)) }
        waitFor("Turno abierto")
        onNodeWithText("Corte Z").performClick()
        type("Efectivo declarado", "1100")
        type("Notas", "Faltante")
        onNodeWithText("Confirmar corte").performClick()
        waitFor("Diferencia")
        // Expected cash: $1000.00 starting + $155.00 cash sales; declaring $1100.00 is $55.00 short.
        waitFor("-\$55.00")
        val shift = terraza.shifts.single()
        assertEquals("CLOSED", shift.status)
        // endingCash holds the declared amount.
        assertEquals(0, BigDecimal("1100").compareTo(shift.endingCash))
        val text = printed()
        assertTrue("CORTE DE CAJA" in text && "Declarado" in text && "Faltante" in text, text)
        onNodeWithText("Listo").performClick()
        // Listo after a close returns the tab to its no-shift state.
        waitFor("Sin turno abierto")
    }

    @Test
    fun shiftHistoryFollowsTheRangePresets() = runComposeUiTest {
        val now = Instant.now()
        terraza.shifts.clear()
        // Each closed shift starts daysAgo days back and ends now, and its id carries the staff
        // id.
        fun closed(staff: String, daysAgo: Long) = ShiftRec("sh-$staff", "ven-terraza", staff, now.minus(daysAgo, ChronoUnit.DAYS), now, "CLOSED", BigDecimal.TEN)
        terraza.shifts += listOf(closed("stf-manager", 3), closed("stf-owner", 20), closed("stf-waiter", 60))
        // An open shift for the cashier, started a minute ago, is listed under the default range.
        terraza.shifts += ShiftRec("sh-now", "ven-terraza", "stf-cashier", now.minus(1, ChronoUnit.MINUTES), null, "OPEN", BigDecimal.TEN)
        setContent { CajaScreen(session()) }
        waitFor("Carla Méndez · abierto")
        // The manager's shift from 3 days ago falls outside the default range.
        assertEquals(0, onAllNodesWithText("Luis Ortega", substring = true).fetchSemanticsNodes().size)
        onNodeWithText("7 días").performClick()
        waitFor("Luis Ortega")
        assertEquals(0, onAllNodesWithText("Sofía Ramírez", substring = true).fetchSemanticsNodes().size)
        onNodeWithText("30 días").performClick()
        waitFor("Sofía Ramírez")
        onNodeWithText("Todo").performClick()
        waitFor("Mario López")
    }

    @Test
    fun syncsQueuedOfflinePaymentsByHand() = runComposeUiTest {
        runBlocking {
            FilePendingStore(dataDir).upsert(
                PendingPayment("offline-1", "ven-terraza", "stf-cashier", 17500, orderId = "ord-1003", orderRequestJson = "{}"),
            )
        }
        setContent { CajaScreen(session()) }
        waitFor("Cobros sin conexión")
        // The pending count shows as 1.
        waitUntilAtLeastOneExists(hasText("1"), 10_000)
        onNodeWithText("Sincronizar ahora").performClick()
        // The Sincronizando… label disappearing marks the end of the run.
        waitUntilDoesNotExist(hasText("Sincronizando…"), 10_000)
        val order = terraza.orders.single { it.id == "ord-1003" }
        assertEquals("PAID", order.paymentStatus)
        // A paid entry is removed from the file.
        assertTrue(runBlocking { FilePendingStore(dataDir).loadAll() }.isEmpty())
    }
}
