/*
 * Drives the kitchen display board (CocinaScreen) through the real HTTP client against a
 * StubServer, seeding tickets in the ven-terraza venue data and then reading that data to check
 * what the screen sent. show() issues a waiter token and builds the PaymentSession the screen
 * needs. Tickets must be added to terraza.kdsOrders before show() so that the first load includes
 * them. One test moves tickets through the status filters and two status changes; the other makes
 * the status PATCH route throw and checks that the board returns to the server's value.
 */
package com.ixnetra.pos.ui.cocina

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.stubs.KdsRec
import com.ixnetra.stubs.StubError
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.obj
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.time.Instant

/** The COCINA tab (kitchen display) against the server stand-in. */
@OptIn(ExperimentalTestApi::class)
class CocinaScreenTest {
    /**
     * Started at construction, so each test instance gets its own server, and stop() shuts it down
     * after each test.
     */
    private val server = StubServer().also { it.start() }
    /**
     * A getter rather than a stored value, so every access looks the venue up again in the
     * server's current state.
     */
    private val terraza get() = server.state.venues.getValue("ven-terraza")

    @TempDir lateinit var dir: Path

    @AfterEach fun stop() = server.stop()

    private fun ComposeUiTest.show() {
        val api = HttpIxnetraApi(server.baseUrl)
        val token = server.state.issueToken(server.state.staffById("stf-waiter")!!, "ven-terraza")
        val session = PaymentSession(
            api, Venue("ven-terraza", "La Terraza Centro", "RESTAURANT"), token, "stf-waiter",
            SyncManager(api, FilePendingStore(dir)) { token }, JvmPrinterPort(), role = "WAITER", settings = { PosSettings(touchMode = false) },
        )
        setContent { CocinaScreen(session) }
    }

    /**
     * Each ticket has one line with quantity 2, which is why the board text the tests wait for
     * reads "2× product".
     */
    private fun ticket(id: String, number: String, status: String, product: String) =
        KdsRec(id, number, "DINE_IN", null, status, listOf(obj("id" to "$id-1", "productName" to product, "quantity" to 2)), Instant.now())

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    @Test
    fun `board loads the tickets, filters by status and advances a ticket to delivered`() = runComposeUiTest {
        terraza.kdsOrders += ticket("kds-a", "1101", "NEW", "Gringa")
        terraza.kdsOrders += ticket("kds-b", "1102", "READY", "Flan")
        show()
        waitFor("2× Gringa"); waitFor("2× Flan")
        // The Listos filter hides the NEW ticket kds-a, while the READY ticket kds-b stays on the
        // board.
        onNodeWithText("Listos").performClick()
        waitUntilDoesNotExist(hasText("2× Gringa"), 5_000)
        onNodeWithText("Todos").performClick()
        onNodeWithText("Preparar").performClick()
        // Only the NEW ticket offers Preparar, because onNodeWithText needs a single match; index
        // 0 is kds-a, in insertion order.
        waitUntil(timeoutMillis = 10_000) { terraza.kdsOrders[0].status == "PREPARING" }
        onNodeWithText("Entregar").performClick()
        // The ticket leaves the board at once (optimistic); the server's status follows.
        waitUntilDoesNotExist(hasText("2× Flan"), 10_000)
        waitUntil(timeoutMillis = 10_000) { terraza.kdsOrders[1].status == "COMPLETED" }
    }

    @Test
    fun `a refused status change rolls the ticket back to what the server holds`() = runComposeUiTest {
        terraza.kdsOrders += ticket("kds-a", "1101", "NEW", "Gringa")
        // Every status change now fails with a 500, so the screen's change can never be stored.
        server.router.patch("/mobile/venues/{venueId}/kds/orders/{kdsOrderId}/status") { throw StubError(500, "falla") }
        show()
        waitFor("Preparar")
        onNodeWithText("Preparar").performClick()
        // Seeing the Nuevo label and the Preparar button again shows that the screen put the
        // ticket back to NEW after the failure.
        waitFor("Nuevo")
        waitFor("Preparar")
        assertEquals("NEW", terraza.kdsOrders[0].status)
    }
}
