/*
 * Exercises the time clock screen through HttpIxnetraApi against a StubServer, then reads the
 * venue's timeEntries and recorded calls to confirm what the screen sent. showFor signs in as a
 * given staff id, so the same screen is seen by a cashier, a manager and an owner. press types a
 * PIN into the screen's one text field, waits for the button's label to come back, and taps it.
 * The tests cover clocking in and out, a manager acting on another employee's break, which entries
 * count as on shift, and the server's refusals shown as messages.
 */
package com.ixnetra.pos.ui.horarios

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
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
import com.ixnetra.stubs.TimeEntryRec
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.time.Instant

/** The time clock screen against the server stand-in, through the real HTTP client. */
@OptIn(ExperimentalTestApi::class)
class TimeclockScreenTest {
    /**
     * Each test instance starts its own server, so time entries created by one test never reach
     * another.
     */
    private val server = StubServer().also { it.start() }
    private val terraza get() = server.state.venues.getValue("ven-terraza")

    @TempDir
    lateinit var dataDir: Path

    @AfterEach
    fun stop() = server.stop()

    /**
     * The token is issued for staffId, so the server treats every request as coming from that
     * staff member, and the screen shows that member's options.
     */
    private fun ComposeUiTest.showFor(staffId: String) {
        val api = HttpIxnetraApi(server.baseUrl)
        val token = server.state.issueToken(server.state.staffById(staffId)!!, "ven-terraza")
        val session = PaymentSession(
            api, Venue("ven-terraza", "La Terraza Centro", "RESTAURANT"), token, staffId,
            SyncManager(api, FilePendingStore(dataDir)) { token }, JvmPrinterPort(), settings = { PosSettings(touchMode = false) },
        )
        setContent { TimeclockScreen(session) }
    }

    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    private fun ComposeUiTest.press(pin: String, button: String) {
        // hasSetTextAction matches the PIN field; onNode fails if more than one editable node
        // exists, so the screen must keep a single text field.
        onNode(hasSetTextAction()).performTextReplacement(pin)
        // The buttons show a spinner instead of their text until the list reloads.
        waitFor(button)
        onNodeWithText(button).performClick()
    }

    @Test
    fun clockInWithThePinAndClockOut() = runComposeUiTest {
        showFor("stf-cashier")
        waitFor("Mario López")
        // After this press the server holds exactly one entry for stf-cashier, and the screen
        // lists that person as on shift.
        press("3333", "Registrar entrada")
        waitFor("Entrada registrada")
        waitFor("Carla Méndez")
        assertEquals("CLOCKED_IN", terraza.timeEntries.single { it.staffId == "stf-cashier" }.status)
        press("3333", "Registrar salida")
        waitFor("Salida registrada")
        // Clocking out removes the cashier from the list, which matches the on-shift rule checked
        // in onShiftNowListsOnlyActiveStaff.
        waitUntilDoesNotExist(hasText("Carla Méndez"), 10_000)
        assertEquals("CLOCKED_OUT", terraza.timeEntries.single { it.staffId == "stf-cashier" }.status)
    }

    @Test
    fun aManagerStartsAndEndsAnotherEmployeesBreak() = runComposeUiTest {
        showFor("stf-manager")
        waitFor("Mario López")
        // Only one Iniciar descanso button exists, because onNodeWithText requires a single match;
        // the assertions below show that it acts on stf-waiter's entry.
        onNodeWithText("Iniciar descanso").performClick()
        waitFor("En descanso")
        val mario = terraza.timeEntries.single { it.staffId == "stf-waiter" }
        assertEquals("ON_BREAK", mario.status)
        // The break call names the entry's employee, not the signed-in manager.
        assertTrue(server.state.calls.last { it.path.endsWith("/break/start") }.body.contains("stf-waiter"))
        onNodeWithText("Terminar descanso").performClick()
        waitFor("Descanso terminado")
        assertEquals("CLOCKED_IN", mario.status)
        // Each break is a triple, and its third element is filled only when the break ends, so a
        // null here would mean the end was never recorded.
        assertTrue(mario.breaks.single().third != null)
    }

    @Test
    fun onShiftNowListsOnlyActiveStaff() = runComposeUiTest {
        // Both entries are seeded before showFor so the first load sees them: the ON_BREAK entry
        // must still count as on shift, and the CLOCKED_OUT one must not.
        terraza.timeEntries += TimeEntryRec("te-gerente", "stf-manager", Instant.now().minusSeconds(3600)).apply { status = "ON_BREAK" }
        terraza.timeEntries += TimeEntryRec("te-caja", "stf-cashier", Instant.now().minusSeconds(7200)).apply { status = "CLOCKED_OUT" }
        showFor("stf-owner")
        waitFor("Mario López")
        onNodeWithText("Luis Ortega").assertExists()
        onNodeWithText("En descanso").assertExists()
        onNodeWithText("Carla Méndez").assertDoesNotExist()
    }

    @Test
    fun aWrongPinOrASecondClockInIsRefusedWithTheServersMessage() = runComposeUiTest {
        showFor("stf-cashier")
        waitFor("Mario López")
        // PIN 1111 is refused, and no entry is created for stf-cashier.
        press("1111", "Registrar entrada")
        waitFor("PIN incorrecto")
        assertTrue(terraza.timeEntries.none { it.staffId == "stf-cashier" })
        // Clocking out with no open entry is refused with the server's message instead of creating
        // an entry.
        press("3333", "Registrar salida")
        waitFor("No tienes una entrada registrada")
        press("3333", "Registrar entrada")
        waitFor("Entrada registrada")
        // A second clock-in while one is open is refused, so the cashier's entry count stays at 1.
        press("3333", "Registrar entrada")
        waitFor("Ya tienes una entrada registrada")
        assertEquals(1, terraza.timeEntries.count { it.staffId == "stf-cashier" })
    }
}
