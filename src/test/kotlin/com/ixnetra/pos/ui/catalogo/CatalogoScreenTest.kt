/*
 * Renders CatalogoScreen for a venue with a CatalogState and a PaymentSession that share one
 * HttpIxnetraApi and one owner token, against a StubServer. The tests walk the products,
 * categories, discounts and coupons sections. Each test acts through form fields and buttons, then
 * polls the stub's venue lists or recorded calls until the change arrives, because saves run
 * asynchronously. The plan tier passed into the session settings decides whether discounts and
 * coupons open or show the Pro lock.
 */
package com.ixnetra.pos.ui.catalogo

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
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
import com.ixnetra.pos.core.sync.FileCatalogCache
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.core.sync.SyncManager
import com.ixnetra.pos.ui.checkout.CatalogState
import com.ixnetra.pos.ui.checkout.PaymentSession
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.bool
import com.ixnetra.stubs.int
import com.ixnetra.stubs.obj
import com.ixnetra.stubs.str
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The Catálogo tab against the server stand-in, through the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class CatalogoScreenTest {
    /**
     * Each test instance gets its own stub, which stop() shuts down after the test.
     */
    private val server = StubServer().also { it.start() }
    private val terraza get() = server.state.venues.getValue("ven-terraza")

    @TempDir
    lateinit var dataDir: Path

    @AfterEach
    fun stop() = server.stop()

    /** [plan] is the tier the shell would have cached from the plan endpoint; a paid one only here. */
    private fun ComposeUiTest.start(plan: String = "FREE", venue: Venue = Venue("ven-terraza", "La Terraza Centro", "RESTAURANT")) {
        val api = HttpIxnetraApi(server.baseUrl)
        // This is an owner token for the chosen venue, and every catalog write below goes through
        // it.
        val token = server.state.issueToken(server.state.staffById("stf-owner")!!, venue.id)
        val session = PaymentSession(
            api, venue, token, "stf-owner", SyncManager(api, FilePendingStore(dataDir)) { token }, JvmPrinterPort(),
            role = "OWNER", settings = { PosSettings(touchMode = false, planTier = plan) },
        )
        // FileCatalogCache keeps the catalog in this test's data folder.
        setContent { CatalogoScreen(CatalogState(api, venue, token, FileCatalogCache(dataDir)), session) }
        // Every test begins once the section's subtitle is drawn.
        waitFor("Productos, categorías y promociones")
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    /** The last matching field: a form drawn over the list comes after the list's own fields. */
    private fun ComposeUiTest.type(label: String, value: String) =
        onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onLast().performTextReplacement(value)

    /**
     * This returns null when no product, or more than one, has that name, so it also works as an
     * absence check.
     */
    private fun product(name: String) = terraza.products.singleOrNull { it.str("name") == name }
    /**
     * The path must match exactly, so item paths that carry an id are not counted with the list
     * path.
     */
    private fun calls(method: String, path: String) = server.state.calls.filter { it.method == method && it.path == path }

    @Test
    fun switchesSectionsAndTheFreePlanLocksPromotions() = runComposeUiTest {
        start()
        // Descuentos and Cupones carry the plan's badge.
        assertEquals(2, onAllNodesWithText("Pro").fetchSemanticsNodes().size)
        onNodeWithText("Categorías").performClick()
        waitFor("Nueva categoría")
        waitFor("Bebidas")
        onNodeWithText("Descuentos").performClick()
        waitFor("Disponible en el plan Pro")
        onNodeWithText("Cupones").performClick()
        waitFor("Disponible en el plan Pro")
        // On the free plan, no request for discounts or coupons is made.
        assertTrue(server.state.calls.none { it.path.endsWith("/discounts") || it.path.endsWith("/coupons") })
        onNodeWithText("Productos").performClick()
        waitFor("Nuevo artículo")
    }

    @Test
    fun listsAndSearchesProducts() = runComposeUiTest {
        start()
        waitFor("Taco al pastor")
        // Search matches substrings: "horch" keeps Agua de horchata and hides Taco al pastor.
        type("Buscar artículos", "horch")
        waitUntilDoesNotExist(hasText("Taco al pastor"), 10_000)
        onNodeWithText("Agua de horchata").assertExists()
    }

    @Test
    fun quickAddSendsThePriceTypedInPesos() = runComposeUiTest {
        start()
        waitFor("Taco al pastor")
        type("Nombre", "Elote")
        type("Precio", "25.50")
        onNodeWithText("Agregar").performClick()
        waitUntil(timeoutMillis = 10_000) { product("Elote") != null }
        // The amount typed as 25.50 pesos reaches the server as the string "25.50", not as cents.
        assertEquals("25.50", product("Elote")!!.str("price"))
        waitFor("Elote")
    }

    @Test
    fun createsAProductSoldByWeightAndEditsIt() = runComposeUiTest {
        start()
        waitFor("Taco al pastor")
        onNodeWithText("Nuevo artículo").performClick()
        waitFor("Selecciona una categoría")
        type("Nombre", "Tostada")
        type("Precio", "40")
        onNodeWithText("Crear").performClick()
        // Without a category the form says so and nothing is sent.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Selecciona una categoría").fetchSemanticsNodes().size == 2 }
        assertTrue(calls("POST", "/dashboard/venues/ven-terraza/products").isEmpty())
        // onLast picks the picker in the form, which is drawn over the list.
        onAllNodesWithText("Selecciona una categoría").onLast().performClick()
        onAllNodesWithText("Postres").onLast().performClick()
        // The first toggle in the form is the sold-by-weight switch, which the soldByWeight check
        // below confirms.
        onAllNodes(isToggleable())[0].performClick()
        onNodeWithText("Crear").performClick()
        // The create and its follow-up PUT, which a product sold by weight needs (unit KILOGRAM).
        waitUntil(timeoutMillis = 10_000) { product("Tostada")?.str("unit") == "KILOGRAM" }
        val p = product("Tostada")!!
        assertEquals("cat-postres", p.str("categoryId"))
        assertEquals(true, p.bool("soldByWeight"))
        assertEquals(1, calls("POST", "/dashboard/venues/ven-terraza/products").size)
        // Exactly one create call and one follow-up PUT on the new product's id are made.
        assertEquals(1, calls("PUT", "/dashboard/venues/ven-terraza/products/${p.str("id")}").size)

        waitFor("Tostada")
        // onFirst targets the list row rather than a later node with the same name.
        onAllNodesWithText("Tostada").onFirst().performClick()
        waitFor("Editar artículo")
        type("Precio", "45")
        onNodeWithText("Guardar").performClick()
        // The stub stores the typed 45 with two decimals.
        waitUntil(timeoutMillis = 10_000) { product("Tostada")?.str("price") == "45.00" }
    }

    @Test
    fun aServiceCarriesItsDurationAndCapacity() = runComposeUiTest {
        // A FITNESS venue's form has the duration and capacity fields.
        start(venue = Venue("ven-norte", "Estudio Norte", "FITNESS"))
        waitFor("Clase de yoga")
        onNodeWithText("Nuevo artículo").performClick()
        type("Nombre", "Pilates")
        type("Precio", "130")
        type("Duración", "50")
        type("Cupo", "10")
        onAllNodesWithText("Selecciona una categoría").onLast().performClick()
        onAllNodesWithText("Clases").onLast().performClick()
        onNodeWithText("Crear").performClick()
        val norte = server.state.venues.getValue("ven-norte")
        waitUntil(timeoutMillis = 10_000) { norte.products.any { it.str("name") == "Pilates" } }
        val p = norte.products.single { it.str("name") == "Pilates" }
        // Duration and capacity arrive at the server as numbers.
        assertEquals(50, p.int("durationMinutes"))
        assertEquals(10, p.int("maxParticipants"))
    }

    @Test
    fun deletesAProductFromItsForm() = runComposeUiTest {
        start()
        waitFor("Gringa")
        onNodeWithText("Gringa").performClick()
        onNodeWithText("Eliminar artículo").performClick()
        waitFor("se eliminará del catálogo")
        onNodeWithText("Eliminar").performClick()
        // The item disappears from both the stub's product list and the screen.
        waitUntil(timeoutMillis = 10_000) { product("Gringa") == null }
        waitUntilDoesNotExist(hasText("Gringa"), 10_000)
    }

    @Test
    fun createsEditsAndDeletesACategory() = runComposeUiTest {
        start()
        onNodeWithText("Categorías").performClick()
        waitFor("Bebidas")
        onNodeWithText("Nueva categoría").performClick()
        // Tacos is already a category name, so the stub answers with 409.
        type("Nombre de la categoría", "Tacos")
        onNodeWithText("Crear").performClick()
        // A taken name is the server's 409, shown in the form.
        waitFor("No se pudo guardar la categoría (409)")
        // The name field is found by its current text, Tacos, and that text is replaced.
        type("Tacos", "Antojitos")
        onNodeWithText("Crear").performClick()
        waitUntil(timeoutMillis = 10_000) { terraza.categories.any { it.str("name") == "Antojitos" } }

        waitFor("Antojitos")
        onNodeWithText("Antojitos").performClick()
        waitFor("Editar categoría")
        // Likewise, the edit form's field currently reads Antojitos.
        type("Antojitos", "Antojitos mexicanos")
        onNodeWithText("Guardar").performClick()
        waitUntil(timeoutMillis = 10_000) { terraza.categories.any { it.str("name") == "Antojitos mexicanos" } }

        waitFor("Antojitos mexicanos")
        onNodeWithText("Antojitos mexicanos").performClick()
        // More than one node carries this label, and the first one is clicked.
        onAllNodesWithText("Eliminar categoría").onFirst().performClick()
        waitFor("se ocultará del catálogo")
        onNodeWithText("Eliminar").performClick()
        // Both names begin with Antojitos, so no category with that prefix may remain.
        waitUntil(timeoutMillis = 10_000) { terraza.categories.none { it.str("name")!!.startsWith("Antojitos") } }
    }

    @Test
    fun createsEditsAndDeletesADiscountOnAPaidPlan() = runComposeUiTest {
        start(plan = "PRO")
        onNodeWithText("Descuentos").performClick()
        waitFor("Aún no hay descuentos")
        onNodeWithText("Nuevo descuento").performClick()
        type("Nombre del descuento", "Happy hour")
        type("Porcentaje", "15")
        onNodeWithText("Crear").performClick()
        waitUntil(timeoutMillis = 10_000) { terraza.discounts.any { it.str("name") == "Happy hour" } }
        // The typed 15 is stored as "15.0".
        assertEquals("15.0", terraza.discounts.single().str("value"))

        waitFor("Happy hour")
        onNodeWithText("Happy hour").performClick()
        waitFor("Editar descuento")
        type("Porcentaje", "20")
        onNodeWithText("Guardar").performClick()
        waitUntil(timeoutMillis = 10_000) { terraza.discounts.single().str("value") == "20.0" }

        // The edit form has to be gone before the list row can be clicked again.
        waitUntilDoesNotExist(hasText("Editar descuento"), 10_000)
        onNodeWithText("Happy hour").performClick()
        onNodeWithText("Eliminar descuento").performClick()
        waitFor("se eliminará permanentemente")
        onNodeWithText("Eliminar").performClick()
        waitUntil(timeoutMillis = 10_000) { terraza.discounts.isEmpty() }
    }

    @Test
    fun createsEditsAndDeletesACouponOnAPaidPlan() = runComposeUiTest {
        // A discount is seeded so the coupon form has one to choose.
        terraza.discounts += obj("id" to "dsc-1", "name" to "Diez por ciento", "type" to "PERCENTAGE", "value" to 10, "scope" to "ORDER", "active" to true)
        start(plan = "PRO")
        onNodeWithText("Cupones").performClick()
        waitFor("Sin cupones")
        onNodeWithText("Nuevo cupón").performClick()
        // Spaces around the code are trimmed before it is checked and saved.
        type("Código del cupón", " promo1 ")
        onNodeWithText("Selecciona un descuento").performClick()
        onAllNodesWithText("Diez por ciento").onLast().performClick()
        onNodeWithText("Crear").performClick()
        waitUntil(timeoutMillis = 10_000) { terraza.coupons.isNotEmpty() }
        // After trimming, the code is also upper-cased.
        assertEquals("PROMO1", terraza.coupons.single().str("code"))
        assertEquals("dsc-1", terraza.coupons.single().str("discountId"))

        waitFor("PROMO1")
        onNodeWithText("PROMO1").performClick()
        waitFor("Editar cupón")
        type("Usos totales", "50")
        onNodeWithText("Guardar").performClick()
        // maxUses is stored as the integer 50.
        waitUntil(timeoutMillis = 10_000) { terraza.coupons.single().int("maxUses") == 50 }

        waitUntilDoesNotExist(hasText("Editar cupón"), 10_000)
        // Deleting a coupon goes through the overflow menu labelled "Más acciones".
        onNodeWithContentDescription("Más acciones").performClick()
        onNodeWithText("Eliminar cupón").performClick()
        waitFor("se eliminará permanentemente")
        onNodeWithText("Eliminar").performClick()
        waitUntil(timeoutMillis = 10_000) { terraza.coupons.isEmpty() }
        assertNull(terraza.coupons.firstOrNull())
    }
}
