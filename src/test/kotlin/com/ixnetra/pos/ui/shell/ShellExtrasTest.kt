/*
 * Drives MainShell through Compose UI tests against a StubServer and a FilePendingStore in a JUnit
 * temp directory, checking the offline payment queue, the update banner and forced-update overlay,
 * the first-run welcome and setup prompt, and the auto-lock. Every test builds the shell through
 * shell(). It wires a real HttpIxnetraApi to the stub's base URL and uses a cashier token issued
 * straight from the stub's state. Settings live in a mutable state that onSettingsChange writes
 * back, so tests can read what the shell saved. URLs the shell asks to open are recorded instead
 * of launched.
 */
package com.ixnetra.pos.ui.shell

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.PendingPayment
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.stubs.StubError
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.bare
import com.ixnetra.stubs.obj
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.time.Duration.Companion.minutes

/** The shell's extras (sync queue, update notice, first run, auto-lock) through MainShell against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class ShellExtrasTest {
    /**
     * Started while the instance is built, so server.baseUrl and server.state are ready for the
     * field initializers below, which run in order.
     */
    private val server = StubServer().also { it.start() }

    @TempDir
    lateinit var dir: Path

    @AfterEach
    fun stop() = server.stop()

    private val venue = Venue("ven-terraza", "La Terraza Centro", "RESTAURANT")
    /**
     * Issued directly by the stub for the cashier at this venue; first throws if the stub has no
     * staff with that id.
     */
    private val token = server.state.issueToken(server.state.staff.first { it.id == "stf-cashier" }, venue.id)
    /**
     * Starts with the first-run and setup-prompt flags already set; the first-run test replaces
     * this value with one that lacks them.
     */
    private val settings = mutableStateOf(PosSettings(firstRunComplete = true, setupPromptDismissed = true, touchMode = false))
    /**
     * Filled by the shell's openUrl; the update test compares its contents.
     */
    private val opened = mutableListOf<String>()
    /**
     * Lazy because dir is a lateinit that JUnit injects after construction; reading it in a plain
     * initializer would throw UninitializedPropertyAccessException.
     */
    private val store by lazy { FilePendingStore(dir) }

    /**
     * The shell reads settings.value during composition, so a write through onSettingsChange
     * recomposes it with the new settings.
     */
    @Composable
    private fun shell(onLogout: () -> Unit = {}) =
        MainShell(
            HttpIxnetraApi(server.baseUrl), venue, token, "stf-cashier", staffName = "Carla", role = "CASHIER",
            pendingStore = store, printer = JvmPrinterPort(), settings = settings.value,
            onSettingsChange = { settings.value = it }, openUrl = { opened += it }, onLogout = onLogout,
        )

    /**
     * Waits up to 10 s for a node whose text equals the given text, or contains it when substring
     * is true.
     */
    private fun ComposeUiTest.waitFor(text: String, substring: Boolean = false) =
        waitUntilAtLeastOneExists(hasText(text, substring), 10_000)

    /**
     * A queued sale of 12,500 cents with a one-item order body; at sets its creation time.
     */
    private fun sale(id: String, status: String = "PENDING", at: Long) = PendingPayment(
        id = id, venueId = venue.id, staffId = "stf-cashier", amountCents = 12_500, status = status,
        orderRequestJson = """{"items":[{"name":"Café","quantity":1,"unitPrice":12500}]}""", createdAtMs = at,
    )

    /**
     * Counts the POST requests whose path ends with suffix, iterating over a list copied from the
     * stub's call log.
     */
    private fun posted(suffix: String) = server.state.calls.toList().count { it.method == "POST" && it.path.endsWith(suffix) }

    @Test
    fun offlineQueueIsListedRetriedDiscardedAndSentByTheShellLoop() = runComposeUiTest {
        // Seeds two PENDING sales (a, b) and one FAILED sale (c) carrying an error message, before
        // the shell exists.
        runBlocking {
            store.upsert(sale("a", at = 1_000))
            store.upsert(sale("b", at = 2_000))
            store.upsert(sale("c", "FAILED", at = 3_000).copy(errorMessage = "Orden rechazada (422)"))
        }
        // The port is kept so the server can come back at the same address that the shell's client
        // already uses.
        val port = server.port
        server.stop()
        setContent { shell() }
        // The shell's first sync finds no server: the sales stay queued.
        onNodeWithText("Sync").performClick()
        waitFor("2 pendientes · 1 con error")
        waitFor("Pendiente · reintentos: 1")
        // Each failed try moves the sale to the queue's end, so the next run tries the other one.
        onNodeWithText("Sincronizar ahora").performClick()
        // Both pending sales now show one retry each, one from the first sync and one from this
        // run.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Pendiente · reintentos: 1").fetchSemanticsNodes().size == 2 }
        onNodeWithText("Orden rechazada (422)").assertExists()
        onNodeWithText("Descartar").performClick()
        waitUntilDoesNotExist(hasText("Con error"), 10_000)
        // Only the failed sale c was discarded; a and b remain.
        assertEquals(listOf("a", "b"), runBlocking { store.loadAll() }.map { it.id })

        // Back online, but the payment answers 401: the sale keeps its order and stays queued.
        val payStatus = mutableMapOf<String, Int>()
        var otherwise = 401
        server.router.post("/mobile/venues/{venueId}/orders/{orderId}/payments") { c ->
            val status = payStatus[c.param("orderId")] ?: otherwise
            if (status != 200) throw StubError(status, "Respuesta $status")
            bare(obj("success" to true, "payment" to obj("paymentId" to "pay-${c.param("orderId")}")))
        }
        server.start(port)
        // Presses the second Reintentar button; exactly one payment POST must follow.
        onAllNodesWithText("Reintentar")[1].performClick()
        waitUntil(timeoutMillis = 10_000) { posted("/payments") == 1 }
        val queued = runBlocking { store.loadAll() }
        assertEquals(setOf("a", "b"), queued.map { it.id }.toSet())
        // The retried sale has an order id even though its payment was refused, so a later send
        // can pay that order without creating it again.
        assertEquals(1, queued.count { it.orderId != null })

        // The shell's loop sends the queue: a 409 counts as already recorded, the other is paid.
        payStatus[queued.firstNotNullOf { it.orderId }] = 409
        otherwise = 200
        // Moves the test clock 61 s so the shell's periodic sync fires without a real wait.
        mainClock.advanceTimeBy(61_000)
        waitUntil(timeoutMillis = 10_000) { runBlocking { store.loadAll() }.isEmpty() }
        waitFor("No hay cobros en cola.")
        // Two order POSTs in all: one from the manual retry and one for the other sale in the
        // loop; the sale that already had an order id did not post a second one.
        assertEquals(2, posted("/orders"))
    }

    /**
     * Two compositions are used because the stub's update mode changes between them, and the new
     * shell checks for updates again.
     */
    @Test
    fun newerVersionShowsTheBannerAndForceBlocksTheApp() {
        runComposeUiTest {
            setContent { shell() }
            waitFor("Hay una nueva versión (1.0.74) disponible.")
            // The check reports the running build's version code.
            assertTrue(server.state.calls.toList().any { it.path.endsWith("/updates/check") && it.query["versionCode"] == "73" })
            onNodeWithText("Actualizar").performClick()
            // The download URL comes from the stub's update answer.
            assertEquals(listOf("http://127.0.0.1:8080/downloads/ixnetra-pos-1.0.74.jar"), opened)
            onNodeWithText("Después").performClick()
            onNodeWithText("Hay una nueva versión", substring = true).assertDoesNotExist()
        }
        // Replaces updateMode in the stub's update JSON; the map plus the pair overwrites that key
        // and is wrapped back into a JsonObject.
        server.state.update = JsonObject(server.state.update + ("updateMode" to JsonPrimitive("FORCE")))
        runComposeUiTest {
            setContent { shell() }
            waitFor("Actualización obligatoria")
            onNodeWithText("Hay una nueva versión", substring = true).assertDoesNotExist()
            // The overlay takes the taps meant for the app underneath.
            onNode(hasText("Caja") and isSelectable()).performClick()
            onNode(hasText("Caja") and isSelected()).assertDoesNotExist()
            onNodeWithText("Descargar e instalar").performClick()
            // opened is shared by both compositions: the URL from Actualizar in the first and the
            // one from Descargar e instalar here.
            assertEquals(2, opened.size)
        }
    }

    @Test
    fun firstStartWelcomesOnceThenOffersTheSetup() = runComposeUiTest {
        // Keeps only touchMode, so the first-run flags take PosSettings' defaults; the final
        // assertion expects both to be true only after this flow.
        settings.value = PosSettings(touchMode = false)
        setContent { shell() }
        waitFor("Bienvenido a Ixnetra POS")
        onNodeWithText("Empezar").performClick()
        waitFor("Configura tu punto de venta")
        onNodeWithText("Bienvenido a Ixnetra POS").assertDoesNotExist()
        onNodeWithText("Más tarde").assertExists()
        onNodeWithText("Ir a Ajustes").performClick()
        waitUntilDoesNotExist(hasText("Configura tu punto de venta"), 10_000)
        // Going to settings dismisses the prompt and leaves the Más tab selected.
        onNode(hasText("Más") and isSelected()).assertExists()
        assertTrue(settings.value.firstRunComplete && settings.value.setupPromptDismissed)
    }

    /**
     * The time limit is raised because the test sleeps about 62 s of real time.
     */
    @Test
    fun idleShellLocksAfterTheSetMinutesAndInputResetsTheTimer() = runComposeUiTest(testTimeout = 3.minutes) {
        // Both shells in the Row share these settings, with a one-minute auto-lock; each records
        // its own logout.
        settings.value = settings.value.copy(autoLockMinutes = 1)
        var idleLocked = false
        var busyLocked = false
        val start = System.currentTimeMillis()
        setContent {
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) { shell(onLogout = { idleLocked = true }) }
                Box(Modifier.weight(1f)) { shell(onLogout = { busyLocked = true }) }
            }
        }
        waitFor("Hola, Carla", substring = true)
        // Sleeps until 40 s after start, then taps the venue name in the last matching node, which
        // belongs to the right-hand, busy shell.
        Thread.sleep((start + 40_000 - System.currentTimeMillis()).coerceAtLeast(0))
        onAllNodesWithText("La Terraza Centro").onLast().performClick()
        // At 62 s the idle shell has had no input for over a minute, while the busy shell's tap is
        // only about 22 s old. Advancing the test clock 15 s lets the shells' timers run their
        // check.
        Thread.sleep((start + 62_000 - System.currentTimeMillis()).coerceAtLeast(0))
        mainClock.advanceTimeBy(15_000)
        waitUntil(timeoutMillis = 10_000) { idleLocked }
        assertTrue(!busyLocked)
    }
}
