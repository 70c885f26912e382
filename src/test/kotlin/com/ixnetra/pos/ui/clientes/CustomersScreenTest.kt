/*
 * Runs Compose UI tests of the customers tab with a manager session and the real HTTP client
 * against a fresh stub server. Each test opens the screen and waits for the seeded list, acts
 * through labelled fields and buttons, then checks the stub's customer records and the recorded
 * request paths and queries. Field lookups match editable nodes by label substring, and customer()
 * reads the stub state by first name.
 */
package com.ixnetra.pos.ui.clientes

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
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
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.obj
import com.ixnetra.stubs.str
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The Clientes tab against the server stand-in, through the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class CustomersScreenTest {
    private val server = StubServer().also { it.start() }
    /**
     * A getter, so every read sees the current stub state after the screen's writes.
     */
    private val terraza get() = server.state.venues.getValue("ven-terraza")

    @TempDir
    lateinit var dataDir: Path

    @AfterEach
    fun stop() = server.stop()

    private fun session(): PaymentSession {
        val api = HttpIxnetraApi(server.baseUrl)
        // The token is issued for the manager, which matches the MANAGER role passed to the
        // session.
        val token = server.state.issueToken(server.state.staffById("stf-manager")!!, "ven-terraza")
        return PaymentSession(
            api, Venue("ven-terraza", "La Terraza Centro", "RESTAURANT"), token, "stf-manager",
            SyncManager(api, FilePendingStore(dataDir)) { token }, JvmPrinterPort(), role = "MANAGER",
            settings = { PosSettings(touchMode = false) },
        )
    }

    private fun ComposeUiTest.start() {
        setContent { CustomersScreen(session()) }
        // Waits for a seeded customer so every test starts with the first list load done.
        waitFor("Laura Gómez")
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    private fun ComposeUiTest.type(label: String, value: String) =
        onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(value)

    /**
     * single() fails if no customer or more than one has this first name.
     */
    private fun customer(first: String) = terraza.customers.single { it.str("firstName") == first }

    @Test
    fun searchesAfterTheDebounceAndListsTheMatches() = runComposeUiTest {
        start()
        type("Buscar clientes", "pedro")
        // The list changes only after the debounced search runs, so this waits for the
        // non-matching customer to disappear.
        waitUntilDoesNotExist(hasText("Laura Gómez"), 10_000)
        onNodeWithText("Pedro Sánchez").assertExists()
        // The search text goes to the server as the search query parameter rather than being
        // filtered locally.
        assertTrue(server.state.calls.any { it.path == "/dashboard/venues/ven-terraza/customers" && it.query["search"] == "pedro" })
    }

    @Test
    fun opensTheDetailWithItsGroupAndOrders() = runComposeUiTest {
        start()
        onNodeWithText("Laura Gómez").performClick()
        waitFor("CONTACTO")
        // Laura is in the seed's "Frecuentes" group and has the seed's order 1001.
        waitFor("Frecuentes")
        waitFor("1001")
        assertTrue(server.state.calls.any { it.path == "/dashboard/venues/ven-terraza/customers/cus-laura" })
        // The detail view loads the customer and the groups list as separate requests.
        assertTrue(server.state.calls.any { it.path == "/dashboard/venues/ven-terraza/customer-groups" })
    }

    @Test
    fun createsEditsAndDeletesACustomer() = runComposeUiTest {
        start()
        onNodeWithText("Nuevo cliente").performClick()
        type("Nombre", "Ana")
        type("Email", "ana@correo")
        onNodeWithText("Crear").performClick()
        // The form checks the email before any request.
        waitFor("Email no válido")
        // No POST was recorded, so validation stopped the request on the client.
        assertTrue(server.state.calls.none { it.method == "POST" })
        type("Email", "ana@correo.test")
        type("Teléfono", "5599998888")
        onNodeWithText("Crear").performClick()
        // The create is checked in the stub state, not only on screen.
        waitUntil(timeoutMillis = 10_000) { terraza.customers.any { it.str("firstName") == "Ana" } }
        assertEquals("5599998888", customer("Ana").str("phone"))

        onNodeWithText("Pedro Sánchez").performClick()
        waitFor("CONTACTO")
        onNodeWithText("Editar").performClick()
        type("Email", "pedro@correo.test")
        onNodeWithText("Guardar").performClick()
        waitUntil(timeoutMillis = 10_000) { customer("Pedro").str("email") == "pedro@correo.test" }

        onNodeWithText("Eliminar").performClick()
        waitFor("se marcará como inactivo")
        // The confirmation dialog repeats the "Eliminar" label, and onLast() targets its button
        // rather than the one in the detail view.
        onAllNodesWithText("Eliminar").onLast().performClick()
        // Deleting sets active to false and the customer drops out of the list, but the record
        // stays.
        waitUntil(timeoutMillis = 10_000) { customer("Pedro").str("active") == "false" }
        waitUntilDoesNotExist(hasText("Pedro Sánchez"), 10_000)
    }

    @Test
    fun adjustsLoyaltyPointsAndShowsTheHistory() = runComposeUiTest {
        terraza.plan = obj("tier" to "PRO", "exempt" to false)
        start()
        onNodeWithText("Laura Gómez").performClick()
        waitFor("120 pts")
        // The button text may sit in the unmerged tree, so the test polls there until it exists
        // before clicking.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Ajustar puntos", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Ajustar puntos", useUnmergedTree = true).performClick()
        type("Puntos", "-20")
        type("Razón del ajuste", "Regalo de cumpleaños")
        onNodeWithText("Ajustar").performClick()
        // 120 points adjusted by -20 leave 100.
        waitFor("Puntos ajustados a 100")
        assertEquals("100", customer("Laura").str("loyaltyPoints"))
        waitFor("100 pts")
        onNodeWithText("Ver historial").performClick()
        waitFor("Regalo de cumpleaños")
        onNodeWithText("-20").assertExists()
        // The history is fetched from the customer's loyalty transactions endpoint.
        assertTrue(server.state.calls.any { it.path.endsWith("/customers/cus-laura/loyalty/transactions") })
    }
}
