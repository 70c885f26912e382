/*
 * Tests the inventory tab: its plan gate, the stock overview, stock counts, and the helpers that
 * read typed quantities. Most tests build a manager session whose plan settings come from the
 * server's plan endpoint, and render InventarioScreen inside a PlanGate. premiumPlan() must
 * therefore run before showTab() for the tab itself to appear. Stock is read and changed directly
 * in the venue's product JsonObjects, and the assertions check stored quantities, stockCounts and
 * recorded calls after the screen acts. The first test instead starts the whole Root app from
 * saved settings and signs in with a PIN.
 */
package com.ixnetra.pos.ui.inventario

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.CreateStockCountBody
import com.ixnetra.pos.core.model.StockCount
import com.ixnetra.pos.core.model.StockCountItem
import com.ixnetra.pos.core.model.StockCountItemUpdate
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.BoundVenue
import com.ixnetra.pos.core.printing.FileSettingsStore
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.designsystem.components.PlanGate
import com.ixnetra.pos.ui.Root
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.VenueData
import com.ixnetra.stubs.obj
import com.ixnetra.stubs.str
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The inventory tab against the server stand-in, through the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class InventarioScreenTest {
    private val server = StubServer().also { it.start() }
    private val terraza: VenueData get() = server.state.venues.getValue("ven-terraza")
    /**
     * Properties initialize in declaration order, so server has already started when api and token
     * are created here.
     */
    private val api = HttpIxnetraApi(server.baseUrl)
    private val token = server.state.issueToken(server.state.staffById("stf-manager")!!, "ven-terraza")

    @TempDir
    lateinit var dataDir: Path

    @AfterEach
    fun stop() = server.stop()

    /** A session whose plan is what the stand-in's plan endpoint answers, stored as the shell stores it. */
    private fun session(): PaymentSession {
        // The cast throws ClassCastException if the plan call returns anything other than
        // ApiResult.Ok, which fails the test before any UI is built.
        val plan = (runBlocking { api.venuePlan("ven-terraza", token) } as ApiResult.Ok).value
        // plan.tier and plan.exempt are copied into the settings that the session's settings
        // lambda returns.
        val settings = PosSettings(touchMode = false, planTier = plan.tier, planExempt = plan.exempt)
        return PaymentSession(
            api, Venue("ven-terraza", "La Terraza Centro", "RESTAURANT"), token, "stf-manager",
            SyncManager(api, FilePendingStore(dataDir)) { token }, JvmPrinterPort(), settings = { settings },
        )
    }

    /** The tab as the shell shows it (the branch of MainShellTabContent) for a venue with stock. */
    private fun ComposeUiTest.showTab() {
        val s = session()
        setContent {
            // locked comes from requiresUpgrade for INVENTORY_TRACKING; if requiredTierLabel
            // returns null, the label falls back to "Premium".
            PlanGate(
                locked = s.plan.requiresUpgrade("INVENTORY_TRACKING"),
                featureLabel = "Inventario",
                requiredTierLabel = s.plan.requiredTierLabel("INVENTORY_TRACKING") ?: "Premium",
            ) { InventarioScreen(s) }
        }
    }

    /** Test-only: this venue's plan answers PREMIUM. */
    private fun premiumPlan() { terraza.plan = obj("tier" to "PREMIUM", "exempt" to false) }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    /**
     * Throws if the product or its availableQuantity is missing; the value is read as a string and
     * converted, so 40 comes back as 40.0.
     */
    private fun stock(productId: String) = terraza.products.single { it.str("id") == productId }.str("availableQuantity")!!.toDouble()

    private fun setStock(productId: String, qty: Int) {
        val i = terraza.products.indexOfFirst { it.str("id") == productId }
        // JsonObject can't be changed in place, so the product is replaced by a copy; adding the
        // pair to the map overwrites availableQuantity.
        terraza.products[i] = JsonObject(terraza.products[i] + ("availableQuantity" to JsonPrimitive(qty)))
    }

    @Test
    fun fromTheProgramsStartTheTabShowsThePlanGate() = runComposeUiTest {
        runBlocking {
            // The saved settings mark first run and the setup prompt as done and bind ven-norte,
            // so Root opens on the PIN screen for that venue.
            FileSettingsStore(dataDir).save(PosSettings(firstRunComplete = true, setupPromptDismissed = true, touchMode = false, boundVenue = BoundVenue("ven-norte", "Estudio Norte", "FITNESS")))
        }
        setContent { Root(HttpIxnetraApi(server.baseUrl), FilePendingStore(dataDir), JvmPrinterPort(), FileSettingsStore(dataDir)) }
        waitFor("Ingresa tu PIN para vender")
        "5555".forEach { onNodeWithText(it.toString()).performClick() }
        onNodeWithText("Entrar").performClick()
        waitFor("Hola, Ana")
        // Until the plan is read an unknown tier grants the feature, so the tab is opened once it is stored.
        waitUntil(timeoutMillis = 10_000) { runBlocking { FileSettingsStore(dataDir).load() }.planTier != null }
        // Requiring selectability picks the tab itself, and not another node labelled Inventario;
        // OnClick is invoked through its semantics action.
        onNode(hasText("Inventario") and isSelectable()).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Disponible en el plan Premium")
        onNodeWithText("Existencias").assertDoesNotExist()
        // No /inventory/ request went out, which shows the gate kept the screen from loading any
        // data.
        assertTrue(server.state.calls.none { it.path.contains("/inventory/") })
    }

    @Test
    fun stockOverviewFiltersAndSummary() = runComposeUiTest {
        premiumPlan()
        // Setting flan to 0 makes it the summary's single out-of-stock product.
        setStock("p-flan", 0)
        showTab()
        // Three products in this venue have stock, and flan is the one at zero.
        waitFor("3 productos con inventario · 1 agotados")
        onNodeWithText("40 pz").assertExists()
        onNodeWithText("Agotados").performClick()
        onNodeWithText("Flan napolitano").assertExists()
        onNodeWithText("Agua de horchata").assertDoesNotExist()
        onNodeWithText("Con existencia").performClick()
        onNodeWithText("Flan napolitano").assertDoesNotExist()
        onNodeWithText("Refresco de cola").assertExists()
        onNodeWithText("Todos").performClick()
        // The search is not case-sensitive: the uppercase "REFRES" still finds Refresco de cola.
        onNode(hasSetTextAction()).performTextReplacement("REFRES")
        onNodeWithText("Refresco de cola").assertExists()
        onNodeWithText("Agua de horchata").assertDoesNotExist()
    }

    @Test
    fun aConfirmedCountSetsStockOnHandToWhatWasCounted() = runComposeUiTest {
        premiumPlan()
        showTab()
        waitFor("Existencias")
        onNodeWithText("Conteos").performClick()
        onNodeWithText("Iniciar conteo").performClick()
        waitFor("Conteo iniciado")
        // Rows follow the products: horchata (40), refresco (24), flan (6).
        onAllNodes(hasSetTextAction())[0].performTextReplacement("38")
        // The comma decimal "4,5" is read as 4.5.
        onAllNodes(hasSetTextAction())[2].performTextReplacement("4,5")
        onNodeWithText("Confirmar conteo").performClick()
        waitFor("Conteo confirmado")
        assertEquals(38.0, stock("p-horchata"))
        // Refresco's row was left empty and still ends at 24, its previous stock.
        assertEquals(24.0, stock("p-refresco"))
        assertEquals(4.5, stock("p-flan"))
        val put = server.state.calls.single { it.method == "PUT" }
        // Exactly one PUT is made, carrying both typed values as doubles before the count is
        // confirmed.
        assertTrue(put.body.contains("\"counted\":38.0") && put.body.contains("\"counted\":4.5"))
        assertEquals("COMPLETED", terraza.stockCounts.single().status)
        waitFor("Confirmado")
    }

    @Test
    fun countsListShowsPastAndOpenCountsAndOpensTheOpenOne() = runComposeUiTest {
        premiumPlan()
        runBlocking {
            // The first count is created and confirmed and the second is left open, both before
            // the tab loads.
            val first = (api.createStockCount("ven-terraza", token, CreateStockCountBody()) as ApiResult.Ok).value
            api.confirmStockCount("ven-terraza", first.id, token)
            api.createStockCount("ven-terraza", token, CreateStockCountBody())
        }
        showTab()
        waitFor("Existencias")
        onNodeWithText("Conteos").performClick()
        waitFor("En curso")
        onNodeWithText("Confirmado").assertExists()
        // Both counts cover the same three stocked products, so the label appears twice.
        assertEquals(2, onAllNodesWithText("3 productos").fetchSemanticsNodes().size)
        onNodeWithText("En curso").performClick()
        // Opening the open count shows each row's expected quantity, with horchata's 40 among
        // them.
        waitFor("Esperado: 40")
        // A second count while one is open is refused with the server's message.
        onNodeWithText("Cerrar").performClick()
        onNodeWithText("Iniciar conteo").performClick()
        waitFor("Ya hay un conteo abierto")
    }

    @Test
    fun aFailedSaveIsNotConfirmed() = runComposeUiTest {
        premiumPlan()
        showTab()
        waitFor("Existencias")
        onNodeWithText("Conteos").performClick()
        onNodeWithText("Iniciar conteo").performClick()
        waitFor("Conteo iniciado")
        // Someone else confirms the count meanwhile.
        terraza.stockCounts.single().status = "COMPLETED"
        onAllNodes(hasSetTextAction())[0].performTextReplacement("1")
        onNodeWithText("Confirmar conteo").performClick()
        waitFor("El conteo ya fue confirmado")
        // The save is refused, so no confirm call follows, and horchata keeps its 40.
        assertTrue(server.state.calls.none { it.path.endsWith("/confirm") })
        assertEquals(40.0, stock("p-horchata"))
    }

    @Test
    fun typedQuantitiesKeepDigitsAndReadDecimalCommas() {
        val item = StockCountItem(id = "a")
        // The count holds two items, so body has to decide what to do with the one nobody typed.
        val count = mutableStateOf(StockCount(id = "c", items = listOf(item, StockCountItem(id = "b"))))
        val typed = mutableStateMapOf<String, String>()
        // The filter keeps only digits and the comma: "-2,5 kg" loses its sign, its space and its
        // unit.
        TypedValueFilter(typed, item)("-2,5 kg")
        assertEquals("2,5", typed["a"])
        // Only typed items become updates: b has no entry and is left out, while "2,5" becomes
        // 2.5.
        assertEquals(listOf(StockCountItemUpdate("a", 2.5)), body(count, typed).items)
    }
}
