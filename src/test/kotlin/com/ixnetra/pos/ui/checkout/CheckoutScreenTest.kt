/*
 * Drives the checkout screen end to end in Compose UI tests, with the real HTTP client talking to
 * a local stub server whose in-memory state the tests seed beforehand and inspect afterwards. Each
 * test builds a PaymentSession from a token the stub issues, shows the screen over a temporary
 * data directory that holds the catalogue cache and the pending-sale queue, clicks through by
 * visible text, then checks server-side orders, recorded calls or printer jobs. Offline cases
 * point the client at an unreachable port and rely on the cache saved in the same directory. The
 * last test drives CartController directly, without UI.
 */
package com.ixnetra.pos.ui.checkout

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import androidx.compose.ui.input.key.Key
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.Product
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.printing.PrinterConfig
import com.ixnetra.pos.core.sync.FileCatalogCache
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.stubs.PrinterStub
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.obj
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.math.BigDecimal
import java.nio.file.Path

/** The VENDER/COBRAR screen against the server stand-in, through the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class CheckoutScreenTest {
    /**
     * JUnit 5 creates a new instance per test by default, so every test starts its own stub server
     * with fresh seed state; stop() shuts it down.
     */
    private val server = StubServer().also { it.start() }
    /**
     * Declared as a getter so each access re-reads the venue from the live stub state, including
     * edits a test makes to discounts, coupons, plan or customers.
     */
    private val terraza get() = server.state.venues.getValue("ven-terraza")
    private val venue = Venue("ven-terraza", "La Terraza Centro", "RESTAURANT")

    @TempDir
    lateinit var dataDir: Path

    /**
     * Only the printing test assigns this, so the teardown stops it only when one was started.
     */
    private var printer: PrinterStub? = null

    @AfterEach
    fun stop() {
        server.stop()
        printer?.stop()
    }

    /**
     * The token provider lambda hands SyncManager the same token, and the pending store shares
     * dataDir with the catalogue cache. Passing a different base lets a test make every request
     * fail while the token still comes from the stub state.
     */
    private fun session(staffId: String, base: String = server.baseUrl, settings: PosSettings = PosSettings(touchMode = false)): PaymentSession {
        val api = HttpIxnetraApi(base)
        val token = server.state.issueToken(server.state.staffById(staffId)!!, "ven-terraza")
        return PaymentSession(
            api, venue, token, staffId, SyncManager(api, FilePendingStore(dataDir)) { token }, JvmPrinterPort(),
            role = server.state.staffById(staffId)!!.role, settings = { settings },
        )
    }

    /**
     * The catalogue reads and writes the same dataDir cache, so a cache saved before this call is
     * what an offline screen falls back to. The cart is returned so tests can assert on its items
     * and totals.
     */
    private fun ComposeUiTest.show(session: PaymentSession, cart: CartController = CartController()): CartController {
        val catalog = CatalogState(session.api, venue, session.token, FileCatalogCache(dataDir))
        setContent { CheckoutScreen(catalog, cart, venue, session) }
        return cart
    }

    /**
     * Matches by substring and waits up to 10 s, so labels such as "Cobrar $65.00" or "#12 · name"
     * can be found by a fragment.
     */
    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)
    private fun ComposeUiTest.click(text: String) = onNodeWithText(text, substring = true).performClick()
    /**
     * Picks editable fields by position. These tests use index 0 as the catalogue search box,
     * which also receives scanner input.
     */
    private fun ComposeUiTest.type(index: Int, text: String) = onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    private fun ComposeUiTest.typeInto(label: String, text: String) =
        onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)
    /**
     * Narrows the venue's orders by id prefix. Tests then call single() or isEmpty(), so exactly
     * one matching order must exist after a sale and none before.
     */
    private fun orders() = terraza.orders.filter { it.id.startsWith("ord-n") }

    /** A cashier charges a Gringa by card on the stand-in terminal, up to its "waiting" screen. */
    private fun ComposeUiTest.sendAGringaToTheTerminal() {
        show(session("stf-cashier"))
        waitFor("Gringa")
        click("Gringa")
        // $65.00 is the Gringa price. "Continuar" moves past the tip step without choosing a tip.
        click("Cobrar $65.00")
        click("Continuar")
        click("Tarjeta")
        waitFor("Terminal tarjeta 1")
        click("Terminal tarjeta 1")
        waitFor("Esperando pago")
    }

    @Test
    fun searchChipsScanAndCustomAmount() = runComposeUiTest {
        val cart = show(session("stf-cashier"))
        waitFor("Gringa")
        // The Gringa tile disappearing is what proves the query filtered the grid.
        type(0, "horch")
        waitUntilDoesNotExist(hasText("Gringa"), 5_000)
        waitFor("Agua de horchata")
        // Clears the query so that only the Postres chip filters the next view.
        type(0, "")
        click("Postres")
        waitUntilDoesNotExist(hasText("Gringa"), 5_000)
        waitFor("Flan napolitano")
        // A scanner types the barcode and ends with Enter: the product goes straight into the cart.
        type(0, "7501055300075")
        onAllNodes(hasSetTextAction())[0].performKeyInput { pressKey(Key.Enter) }
        // The cart updates asynchronously after the lookup, so the test polls rather than
        // asserting at once.
        waitUntil(timeoutMillis = 5_000) { cart.items.size == 1 }
        assertEquals("Refresco de cola", cart.items.single().name)
        click("Monto personalizado")
        waitFor("Otro importe")
        typeInto("Concepto", "Servicio")
        typeInto("Importe", "50")
        click("Agregar")
        waitFor("Servicio")
        // The scanned item plus the $50 custom line make 8000 cents, so the scanned product must
        // cost $30.00.
        assertEquals(8000, cart.state.totalCents)
    }

    @Test
    fun detailPanelWeightPanelAndCartLines() = runComposeUiTest {
        val cart = show(session("stf-cashier"))
        waitFor("Taco al pastor")
        click("Taco al pastor")
        // A required option group shows 0/1 until one of its radio buttons is picked.
        waitFor("Requerido 0/1")
        onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[1].performClick()
        onAllNodes(isToggleable())[0].performClick()
        // The button label carries the line price, here $40.00 after the chosen options.
        click("Agregar al carrito • $40.00")
        waitUntil(timeoutMillis = 5_000) { cart.items.size == 1 }
        click("Arrachera al peso")
        waitFor("Peso (kg)")
        onNode(hasTestTag("weight-input")).performTextReplacement("0.5")
        // 0.5 kg gives $210.00, so the per-kilo price is $420.00.
        click("Agregar • $210.00")
        waitUntil(timeoutMillis = 5_000) { cart.items.size == 2 }
        assertEquals(0.5, cart.items[1].weightKg)
        // + on the taco line, then − twice removes it; the weighed line has no stepper.
        onAllNodesWithContentDescription("Más")[0].performClick()
        // One + doubles the $40.00 taco line to $80.00.
        waitFor("$80.00")
        onAllNodesWithContentDescription("Menos")[0].performClick()
        onAllNodesWithContentDescription("Menos")[0].performClick()
        waitUntil(timeoutMillis = 5_000) { cart.items.size == 1 }
        // Only the weighed line is left, so the charge button shows its $210.00.
        waitFor("Cobrar $210.00")
    }

    @Test
    fun catalogueFromCacheWhenTheServerIsDown() = runComposeUiTest {
        // The cache is written before the screen opens, so the failed fetch has a product to fall
        // back to.
        runBlocking { FileCatalogCache(dataDir).save("ven-terraza", listOf(Product("p-gringa", "Gringa", price = JsonPrimitive("65.00")))) }
        // Port 1 refuses connections, so every API call fails.
        show(session("stf-cashier", base = "http://127.0.0.1:1/api/v1"))
        waitFor("Sin conexión: catálogo y precios")
        waitFor("Gringa")
    }

    @Test
    fun cashSaleWithTipPrintsAndOpensTheDrawer() = runComposeUiTest {
        val prn = PrinterStub(dataDir.resolve("prn").toFile()).also { printer = it }
        val port = prn.start()
        val settings = PosSettings(touchMode = false, receiptPrinter = PrinterConfig(target = "127.0.0.1:$port", mode = "TCP"))
        val cart = show(session("stf-cashier", settings = settings))
        waitFor("Gringa")
        // "En sitio" sets the order type, checked as DINE_IN below.
        click("En sitio")
        click("Gringa")
        click("Cobrar $65.00")
        waitFor("Propina")
        // 10% of $65.00 is a $6.50 tip.
        click("10%")
        click("Continuar")
        click("Efectivo")
        typeInto("Efectivo recibido", "100")
        // The bill plus tip is $71.50, and $100 received minus $71.50 leaves $28.50 change.
        waitFor("Cambio: $28.50")
        click("Cobrar en efectivo")
        waitFor("Cobro registrado")
        val o = orders().single()
        assertEquals("DINE_IN", o.type)
        assertEquals("PAID", o.paymentStatus)
        assertEquals(BigDecimal("6.50"), o.payments.single().tip)
        // The receipt and the drawer kick arrive as two jobs, in either order.
        waitUntil(timeoutMillis = 10_000) { prn.jobs.size >= 2 }
        // single() picks the one job whose text names the product, which is the receipt; it fails
        // if neither job or both jobs match.
        val ticket = prn.jobs.single { it.text.contains("Gringa") }.text
        // The tip is printed once: the subtotal is the bill, TOTAL adds the tip.
        assertTrue(Regex("""Subtotal:\s+\$65\.00""").containsMatchIn(ticket), ticket)
        assertTrue(Regex("""TOTAL:\s+\$71\.50""").containsMatchIn(ticket), ticket)
        // Closing the confirmation clears the cart for the next sale.
        click("Listo")
        waitUntil(timeoutMillis = 5_000) { cart.items.isEmpty() }
    }

    @Test
    fun cardTerminalApprovesAfterPolling() = runComposeUiTest {
        sendAGringaToTheTerminal()
        // The wait is longer because approval arrives only after the screen polls the stub
        // terminal.
        waitUntilAtLeastOneExists(hasText("Cobro registrado", substring = true), 15_000)
        assertEquals("CREDIT_CARD", orders().single().payments.single().method)
        typeInto("Correo", "laura@example.com")
        click("Enviar por correo")
        waitFor("Recibo enviado por correo")
        // The stub records every request, so this checks that the typed address reached the
        // receipt-email endpoint.
        assertTrue(server.state.calls.any { it.path.endsWith("/receipt/email") && "laura@example.com" in it.body })
    }

    @Test
    fun cancellingTheTerminalPaymentGoesBackToTheMethods() = runComposeUiTest {
        // Delays terminal approval for a minute so that the payment is still waiting when cancel
        // is pressed.
        server.state.terminalApproveMs = 60_000
        sendAGringaToTheTerminal()
        click("Cancelar cobro")
        waitFor("Efectivo")
        assertTrue(server.state.calls.any { it.path.endsWith("/cancel") })
        // A cancelled terminal charge leaves the order with no payment.
        assertTrue(orders().single().payments.isEmpty())
    }

    @Test
    fun offlineCashSaleIsQueuedAndSentLater() = runComposeUiTest {
        runBlocking { FileCatalogCache(dataDir).save("ven-terraza", listOf(Product("p-gringa", "Gringa", price = JsonPrimitive("65.00")))) }
        val s = session("stf-cashier", base = "http://127.0.0.1:1/api/v1")
        show(s)
        waitFor("Gringa")
        click("Gringa")
        click("Cobrar $65.00")
        click("Continuar")
        click("Efectivo")
        // "Exacto" fills in the exact amount due, so no change is computed.
        click("Exacto")
        click("Cobrar en efectivo")
        waitFor("se enviará al volver la red")
        // refreshCount reloads the count from the file store before pendingCount is read.
        assertEquals(1, runBlocking { s.sync.refreshCount(); s.sync.pendingCount })
        // Back online: the queued sale is created and paid on the server.
        val live = HttpIxnetraApi(server.baseUrl)
        // A new SyncManager over the same directory finds the sale queued on disk, which shows the
        // queue survives the old session, and it sends it to the reachable server.
        runBlocking { SyncManager(live, FilePendingStore(dataDir)) { s.token }.syncNow() }
        assertEquals("PAID", orders().single().paymentStatus)
    }

    @Test
    fun customerLookupQuickCreateAndParkOnAccount() = runComposeUiTest {
        val cart = show(session("stf-cashier"))
        waitFor("Gringa")
        click("Cliente")
        waitFor("Buscar por teléfono o nombre")
        click("+ Crear nuevo cliente")
        // Only a phone is entered, and it clashes with a seeded customer, so the server refuses
        // the create.
        typeInto("Teléfono", "5511112222")
        click("Crear y asignar")
        waitFor("Ya existe un cliente con ese teléfono o email")
        typeInto("Nombre", "Rosa")
        typeInto("Teléfono", "5599990000")
        click("Crear y asignar")
        waitFor("Cliente: Rosa")
        click("Gringa")
        click("Cargar a cuenta")
        waitUntil(timeoutMillis = 10_000) { cart.items.isEmpty() }
        val o = orders().single()
        // toString on a JSON string keeps its quotes, so they are trimmed before comparing with
        // the order's customer ids.
        val rosa = terraza.customers.single { it["firstName"].toString().contains("Rosa") }["id"].toString().trim('"')
        assertEquals(listOf(rosa), o.customerIds)
        // Charging to an account creates the order unpaid and empties the cart.
        assertEquals("PENDING", o.paymentStatus)
    }

    @Test
    fun openAccountsListByNumberAndAreCharged() = runComposeUiTest {
        val cart = show(session("stf-cashier"))
        waitFor("Gringa")
        click("Cliente")
        waitFor("Laura Gómez")
        click("Laura Gómez")
        click("Gringa")
        click("Cargar a cuenta")
        waitUntil(timeoutMillis = 10_000) { cart.items.isEmpty() }
        val number = orders().single().orderNumber
        click("Cuentas")
        // The open accounts list shows each entry as order number and customer name.
        waitFor("#$number · Laura Gómez")
        click("#$number · Laura Gómez")
        waitFor("Cobrar orden #$number")
        click("Continuar")
        click("Efectivo")
        click("Exacto")
        click("Cobrar en efectivo")
        waitFor("Cobro registrado")
        assertEquals("PAID", orders().single().paymentStatus)
    }

    @Test
    fun counterDiscountNeedsAManagerPin() = runComposeUiTest {
        show(session("stf-cashier"))
        waitFor("Gringa")
        click("Gringa")
        click("Descuento")
        waitFor("Autorización de gerente")
        // This PIN is refused. The second one is accepted and opens the discount dialog.
        typeInto("PIN del gerente", "3333")
        click("Autorizar")
        waitFor("Ese PIN no tiene permiso de gerente")
        typeInto("PIN del gerente", "2222")
        click("Autorizar")
        waitFor("Descuento / Cupón")
        typeInto("Porcentaje", "10")
        click("Aplicar y cobrar")
        waitFor("Cobrar orden #")
        // single() also asserts that exactly one discount request was sent.
        val call = server.state.calls.single { it.path.endsWith("/discounts") }
        assertTrue(call.body.contains("\"PERCENTAGE\""), call.body)
        // 10% off $65.00 leaves $58.50.
        assertEquals(BigDecimal("58.50"), orders().single().total)
    }

    @Test
    fun invalidCouponShowsTheMessageAndAValidOneApplies() = runComposeUiTest {
        terraza.discounts += obj("id" to "dsc-10", "name" to "10%", "type" to "PERCENTAGE", "value" to "10")
        terraza.coupons += obj("id" to "cpn-1", "code" to "PROMO10", "discountId" to "dsc-10", "active" to true)
        terraza.coupons += obj("id" to "cpn-2", "code" to "VIEJO20", "discountId" to "dsc-10", "active" to false)
        // Uses a manager session, so no PIN prompt precedes the discount dialog.
        val cart = show(session("stf-manager"))
        waitFor("Gringa")
        click("Gringa")
        click("Descuento")
        click("🎟 Cupón")
        typeInto("Código del cupón", "viejo20")
        // The coupon is seeded inactive, so it is refused and the cart keeps its single line.
        click("Aplicar y cobrar")
        waitFor("Cupón inválido o expirado")
        assertEquals(1, cart.items.size)
        click("Descuento")
        click("🎟 Cupón")
        typeInto("Código del cupón", "PROMO10")
        click("Aplicar y cobrar")
        waitFor("Cobrar orden #")
        // The active coupon points at the 10% discount: $65.00 becomes $58.50.
        waitFor("$58.50")
    }

    @Test
    fun redeemPointsThenChargeTheRest() = runComposeUiTest {
        // Moving the venue to a PRO plan makes loyalty available.
        terraza.plan = obj("tier" to "PRO", "exempt" to false)
        show(session("stf-manager"))
        waitFor("Gringa")
        click("Cliente")
        waitFor("Laura Gómez")
        click("Laura Gómez")
        click("Gringa")
        click("Canje")
        waitFor("Canjear puntos")
        click("Máx")
        onNodeWithText("Canjear").performClick()
        // 120 points at 0.50 take $60.00 off the $65.00 bill.
        waitFor("Cobrar orden #")
        waitFor("$5.00")
        // All 120 points are spent, so the seeded customer's balance ends at 0. The id is compared
        // with its JSON quotes.
        assertEquals(0, terraza.customers.single { it["id"].toString() == "\"cus-laura\"" }["loyaltyPoints"].toString().toInt())
    }

    @Test
    fun redeemWithoutThePlanOrWithTooFewPointsIsRefusedBeforeAnyOrder() = runComposeUiTest {
        val i = terraza.customers.indexOfFirst { it["id"].toString() == "\"cus-pedro\"" }
        // Gives the second seeded customer only 5 points, so that the second redeem attempt fails
        // on the balance.
        terraza.customers[i] = kotlinx.serialization.json.JsonObject(terraza.customers[i] + ("loyaltyPoints" to JsonPrimitive(5)))
        show(session("stf-manager"))
        waitFor("Gringa")
        click("Cliente")
        waitFor("Pedro Sánchez")
        click("Pedro Sánchez")
        click("Gringa")
        // The venue's plan has no loyalty program.
        click("Canje")
        waitFor("Lealtad no disponible en este plan")
        terraza.plan = obj("tier" to "PRO", "exempt" to false)
        // The second attempt sees the plan change made in the stub state, and now fails on points
        // instead.
        click("Canje")
        waitFor("El cliente no tiene puntos suficientes")
        // Neither refusal may leave an order on the server.
        assertTrue(orders().isEmpty())
    }

    @Test
    fun adminTogglesProductAvailability() = runComposeUiTest {
        show(session("stf-manager"))
        waitFor("Flan napolitano")
        onAllNodesWithText("Desactivar")[5].performClick()
        waitFor("No disponible")
        // The stub stores the flag as JSON, so its text form is compared.
        assertEquals("false", terraza.product("p-flan")!!["active"].toString())
    }

    @Test
    fun weighedLinesNeverMergeAndHaveNoStepper() {
        val cart = CartController()
        val p = Product("p-arrachera", "Arrachera", price = JsonPrimitive("420.00"), soldByWeight = true)
        cart.addProduct(p, weightKg = 0.25)
        cart.addProduct(p, weightKg = 0.25)
        // Increment on a weighed line changes nothing, and the second add made its own line rather
        // than merging.
        cart.increment(cart.items[0].id)
        assertEquals(listOf(1, 1), cart.items.map { it.quantity })
        // Two 0.25 kg lines at $420.00 per kilo are $105.00 each, so $210.00, which is 21000
        // cents.
        assertEquals(21000, cart.state.totalCents)
    }
}
