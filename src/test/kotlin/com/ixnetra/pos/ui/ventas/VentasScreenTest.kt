/*
 * Drives VentasScreen with a PaymentSession built on the real HttpIxnetraApi, pointed at
 * StubServer, and a PrinterStub that stores jobs under the temp directory. The tests check the
 * day's sales list and search, reprints of receipts and kitchen tickets, refunds by item and in
 * full, the cashier's lack of refund rights, and reports that the plan tier limits. session()
 * starts a new printer on each call and stops the previous one. stop() shuts down the server and
 * any printer after each test. Assertions read the stub's orders, refunds and call log, and the
 * printer's recorded jobs.
 */
package com.ixnetra.pos.ui.ventas

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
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
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.stubs.OrderRec
import com.ixnetra.stubs.PrinterStub
import com.ixnetra.stubs.StubServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.time.Instant

/** The Ventas tab against the server stand-in and the printer stand-in, through the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class VentasScreenTest {
    private val server = StubServer().also { it.start() }
    /**
     * A getter, so each read fetches the venue from the stub's state again; getValue throws if it
     * is missing.
     */
    private val terraza get() = server.state.venues.getValue("ven-terraza")
    /**
     * Created by session(); null until then.
     */
    private var printer: PrinterStub? = null

    @TempDir
    lateinit var dataDir: Path

    @AfterEach
    fun stop() {
        server.stop()
        printer?.stop()
    }

    /**
     * Defaults to a manager on the FREE plan; the token comes straight from the stub for the given
     * staff id.
     */
    private fun session(staffId: String = "stf-manager", role: String = "MANAGER", planTier: String = "FREE"): PaymentSession {
        val api = HttpIxnetraApi(server.baseUrl)
        val token = server.state.issueToken(server.state.staffById(staffId)!!, "ven-terraza")
        printer?.stop()
        // start() gives the port that goes into the TCP address of the receipt printer setting.
        val p = PrinterStub(dataDir.resolve("jobs").toFile()).also { printer = it }
        val cfg = PrinterConfig("127.0.0.1:${p.start()}", "TCP")
        // The sync manager's token provider always returns the token issued above, and the
        // settings lambda gives the same printer and plan each time it is called.
        return PaymentSession(
            api, Venue("ven-terraza", "La Terraza Centro", "RESTAURANT"), token, staffId,
            SyncManager(api, FilePendingStore(dataDir)) { token }, JvmPrinterPort(), role = role,
            settings = { PosSettings(receiptPrinter = cfg, touchMode = false, planTier = planTier) },
        )
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    /**
     * Polls the printer's jobs every 50 ms for up to 10 s and returns the first job whose text
     * contains marker. On timeout it fails and lists every job's text.
     */
    private fun printedJob(marker: String): String {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            printer!!.jobs.firstOrNull { marker in it.text }?.let { return it.text }
            Thread.sleep(50)
        }
        throw AssertionError("No print job with \"$marker\": ${printer!!.jobs.map { it.text }}")
    }

    /**
     * Opens an order from its row and waits for the detail header.
     */
    private fun ComposeUiTest.openOrder(number: String) {
        waitFor(number)
        onNodeWithText(number).performClick()
        waitFor("Orden $number")
    }

    @Test
    fun listsTodaysSalesWithTotalsRefreshesAndSearches() = runComposeUiTest {
        setContent { VentasScreen(session()) }
        waitFor("1001")
        // Paid today: 1001 ($155.00 cash) and 1002 ($207.00 card); 1003 is still pending.
        waitFor("\$362.00")
        // Adds a completed order to the stub behind the screen's back; it may only show up after
        // Actualizar.
        terraza.orders += OrderRec("ord-1004", "ven-terraza", "1004", "TAKEOUT", "POS", "COMPLETED", null, null, null, null, Instant.now())
        onNodeWithText("Actualizar").performClick()
        waitFor("1004")
        // onNode expects exactly one match, the search field, whose text is replaced with the
        // query.
        onNode(hasSetTextAction()).performTextReplacement("1002")
        waitUntilDoesNotExist(hasText("1001"), 10_000)
        waitFor("1002")
        onNode(hasSetTextAction()).performTextReplacement("999")
        waitFor("Sin resultados para \"999\"")
    }

    @Test
    fun reprintsTheReceiptNamingTheCardMethodAndTheKitchenTicket() = runComposeUiTest {
        setContent { VentasScreen(session()) }
        waitFor("1002")
        // Rows are newest first: 1003, 1002, 1001.
        onAllNodesWithText("Reimprimir")[1].performClick()
        waitFor("Ticket de 1002 reimpreso")
        // The reprinted receipt is found by its marker and must name the card method and an item
        // of the sale.
        val receipt = printedJob("REIMPRESIÓN")
        assertTrue("Tarjeta crédito" in receipt && "Refresco de cola" in receipt, receipt)
        openOrder("1001")
        waitFor("3 × Taco al pastor")
        onNodeWithText("Reimprimir comanda").performClick()
        waitFor("Comanda de 1001 reimpresa")
        // The kitchen ticket is taken as the last job the printer received.
        val comanda = printer!!.jobs.last().text
        assertTrue("Taco al pastor" in comanda && "1001" in comanda, comanda)
    }

    @Test
    fun refundsItemsWithTheSteppersThenTheRestOfTheSale() = runComposeUiTest {
        setContent { VentasScreen(session()) }
        openOrder("1001")
        onNodeWithText("Reembolsar").performClick()
        waitFor("Reembolsar 1001")
        // Two taps on the first stepper select two units, which the button then shows as $80.00.
        onAllNodesWithText("+")[0].performClick()
        onAllNodesWithText("+")[0].performClick()
        onNodeWithText("Reembolsar \$80.00").performClick()
        waitFor("Reembolso de \$80.00 registrado e impreso")
        val refund = server.state.refunds.single()
        // The stub stores the refund in pesos, so the amount is 80.00.
        assertEquals("80.00", refund.amount.toPlainString())
        assertTrue("REEMBOLSO" in printedJob("REEMBOLSO"))
        // Two tacos at $40.00 each (with their modifiers). The payment has $75.00 left, so a full
        // refund of $155.00 is refused.
        onNodeWithText("Reembolsar").performClick()
        onNodeWithText("Reembolsar todo").performClick()
        waitFor("No se pudo reembolsar (422)")
        // The refused full refund added no record.
        assertEquals(1, server.state.refunds.size)
    }

    @Test
    fun refundsAWholeSaleAndACashierCannotRefund() {
        runComposeUiTest {
            setContent { VentasScreen(session()) }
            openOrder("1002")
            onNodeWithText("Reembolsar").performClick()
            onNodeWithText("Reembolsar todo").performClick()
            waitFor("Reembolso de \$207.00 registrado")
            assertEquals("REFUNDED", terraza.orders.single { it.id == "ord-1002" }.status)
            // The whole-sale refund of $207.00 travels as 20700, in centavos.
            assertTrue(server.state.calls.any { it.path == "/mobile/venues/ven-terraza/refunds" && "\"amount\":20700" in it.body })
        }
        runComposeUiTest {
            // The same order seen by a cashier: the refund button is disabled and the screen says
            // why.
            setContent { VentasScreen(session("stf-cashier", "CASHIER")) }
            openOrder("1001")
            onNodeWithText("Reembolsar").assertIsNotEnabled()
            waitFor("Solo un gerente o administrador puede reembolsar")
        }
    }

    @Test
    fun reportsSummariseTheDayAndLockHistoricalPeriodsBehindThePlan() = runComposeUiTest {
        setContent { VentasScreen(session()) }
        waitFor("Reportes")
        onNodeWithText("Reportes").performClick()
        waitFor("Ventas brutas")
        // Gross sales of the day, $155.00 plus $207.00, as in the list test.
        waitFor("\$362.00")
        waitFor("Taco al pastor")
        // Free plan: Mes and longer show the lock with the tier the plan requires.
        waitFor("requieren el plan Pro")
        onNodeWithText("Mes").performClick()
        onNodeWithText("Ver más").performClick()
        waitFor("Propinas")
        // Even after Mes and Ver más were tapped, no day-grouped summary call asked for a start
        // more than 20 days back.
        assertTrue(server.state.calls.none { it.path.endsWith("/sales-summary") && it.query["groupBy"] == "day" && it.query["startDate"]!! < isoDaysAgo(20) })
    }

    /**
     * Now minus days × 86,400 s as an ISO instant; for 20 days that is 1,728,000 s.
     */
    private fun isoDaysAgo(days: Long) = Instant.now().minusSeconds(days * 86_400).toString()
}
