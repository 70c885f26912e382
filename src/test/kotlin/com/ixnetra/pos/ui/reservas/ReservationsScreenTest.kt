/*
 * Tests the reservations tab end to end. Each test seeds bookings, class sessions or waitlist
 * entries into the StubServer's ven-norte venue, then opens MainShell through HttpIxnetraApi as
 * the owner. It then clicks through the Spanish labels and polls the seeded records or the
 * recorded calls until they change. One server, one settings state and one opened-URL list live in
 * each test instance. show must run before any click helper, and every wait gives up after ten
 * seconds.
 */
package com.ixnetra.pos.ui.reservas

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import com.ixnetra.pos.core.api.HttpIxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.JvmPrinterPort
import com.ixnetra.pos.core.printing.PosSettings
import com.ixnetra.pos.core.sync.FilePendingStore
import com.ixnetra.pos.ui.shell.MainShell
import com.ixnetra.stubs.ClassSessionRec
import com.ixnetra.stubs.ReservationRec
import com.ixnetra.stubs.StubServer
import com.ixnetra.stubs.WaitlistRec
import com.ixnetra.stubs.obj
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * The Citas tab, opened in the shell (ReservationsScreen behind the RESERVATIONS plan gate), against
 * the server stand-in, through the real HTTP client, in the fitness venue (services and classes, no
 * tables: one booking at a time).
 */
@OptIn(ExperimentalTestApi::class)
class ReservationsScreenTest {
    /**
     * Started at construction. JUnit 5 makes a new instance per test method, so each test gets its
     * own server, which stop shuts down afterwards.
     */
    private val server = StubServer().also { it.start() }
    /**
     * A getter rather than a stored value, so every access looks the venue up again in the
     * server's map; getValue throws if the id is missing.
     */
    private val norte get() = server.state.venues.getValue("ven-norte")
    private val zone = ZoneId.systemDefault()

    @TempDir
    lateinit var dataDir: Path

    /**
     * JsonObject plus a pair replaces any existing timezone key rather than adding a second one.
     */
    init {
        // The venue's hours follow this machine's zone, so the times on screen are the venue's.
        norte.config = JsonObject(norte.config + ("timezone" to JsonPrimitive(zone.id)))
    }

    @AfterEach
    fun stop() = server.stop()

    /** Today at [hour]:[minute] local. */
    private fun at(hour: Int, minute: Int = 0): Instant = LocalDate.now(zone).atTime(hour, minute).atZone(zone).toInstant()

    /**
     * Appends a booking to the venue and returns the same object, so tests can poll its fields as
     * the server changes them. It takes its id from the server's own nextId counter. Party size is
     * 2 and the source is PHONE; booking("Ana", 10) spans 10:00 to 11:00 today.
     */
    private fun booking(name: String, hour: Int, status: String = "CONFIRMED", minutes: Long = 60) =
        ReservationRec(server.state.nextId("resv"), "R$name", status, at(hour), at(hour).plus(minutes, ChronoUnit.MINUTES), 2,
            name, "5550000000", null, "PHONE", null, null, null, null).also { norte.reservations += it }

    /**
     * A one-hour p-yoga session in SCHEDULED state; with the default capacity of 12 the calendar
     * labels it "Clase de yoga · 0/12".
     */
    private fun classAt(hour: Int, capacity: Int = 12) =
        ClassSessionRec(server.state.nextId("cls"), "p-yoga", at(hour), at(hour).plus(60, ChronoUnit.MINUTES), capacity, "SCHEDULED", null, null)
            .also { norte.classSessions += it }

    /**
     * An enrolment is a reservation with party size 1 that copies the session's times, product id
     * and id, which is what makes it count toward that class.
     */
    private fun attendee(cls: ClassSessionRec, name: String) =
        ReservationRec(server.state.nextId("resv"), "R$name", "CONFIRMED", cls.startsAt, cls.endsAt, 1, name, null, null, "POS",
            null, null, cls.productId, null, cls.id).also { norte.reservations += it }

    /**
     * Kept in Compose state and written back through onSettingsChange, so the onboarding test can
     * read what the shell saved.
     */
    private val settings = mutableStateOf(PosSettings(firstRunComplete = true, setupPromptDismissed = true, touchMode = false))
    /**
     * Collects every URL passed to openUrl instead of launching anything.
     */
    private val opened = mutableListOf<String>()

    /** The shell as the owner's PIN sign-in opens it, then its Citas tab; [paid] puts the venue on Pro first. */
    private fun ComposeUiTest.show(paid: Boolean = true) {
        // Only the paid path writes a plan; with paid false the venue keeps the plan the server
        // started with, which the gate test expects to show the Pro gate.
        if (paid) norte.plan = obj("tier" to "PRO", "exempt" to false)
        // Issues the owner's token directly instead of going through the PIN screen; the !! fails
        // the test at once if stf-owner is absent.
        val token = server.state.issueToken(server.state.staffById("stf-owner")!!, "ven-norte")
        setContent {
            MainShell(
                HttpIxnetraApi(server.baseUrl), Venue("ven-norte", "Estudio Norte", "FITNESS"), token, "stf-owner", role = "OWNER",
                pendingStore = FilePendingStore(dataDir), printer = JvmPrinterPort(), settings = settings.value,
                onSettingsChange = { settings.value = it }, openUrl = { opened += it }, onLogout = {},
            )
        }
        // isSelectable picks out the tab itself from other nodes that may also read Citas. The
        // wait covers the shell's first load.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Citas") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        onNode(hasText("Citas") and isSelectable()).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * substring = true lets partial labels match, such as "/5 inscritos" whatever the enrolled
     * count is.
     */
    private fun ComposeUiTest.waitFor(text: String) = waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)
    /** Clicks [text] once it is enabled (actions disable the buttons until the reload ends). */
    private fun ComposeUiTest.click(text: String) {
        // Buttons stay disabled while a reload runs, so this waits for an enabled match before
        // clicking.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        onNode(hasText(text) and isEnabled()).performClick()
    }
    /** A click outside the open booking card (the window's corner) closes it. */
    private fun ComposeUiTest.closeCard() {
        // bottomRight is the window's far edge, so the point is pulled 2 px inward to land inside
        // the window. The click falls outside the card.
        onAllNodes(isRoot())[0].performTouchInput { this.click(bottomRight - Offset(2f, 2f)) }
        // Waiting for the dialog to go keeps the next click from hitting the card that is closing.
        waitUntilDoesNotExist(isDialog(), 10_000)
    }
    /**
     * Restricted to the dialog so a slot time does not also match the calendar behind it; unlike
     * click, it does not wait.
     */
    private fun ComposeUiTest.slot(time: String) = onNode(hasText(time) and hasAnyAncestor(isDialog())).performClick()
    /**
     * Used where several rows share a label, such as one Entró per attendee; onNode would fail on
     * more than one match, so this takes the first.
     */
    private fun ComposeUiTest.clickFirst(text: String) {
        val m = hasText(text) and hasClickAction() and isEnabled()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(m)[0].performClick()
    }
    /**
     * Targets the button inside the open dialog, where the card behind it may carry the same
     * label, such as Reagendar or Inscribir.
     */
    private fun ComposeUiTest.dialogButton(text: String) {
        val m = hasText(text) and hasClickAction() and isEnabled() and hasAnyAncestor(isDialog())
        waitUntil(timeoutMillis = 10_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        onNode(m).performClick()
    }
    /**
     * Finds the text field whose label contains [label]; performTextReplacement overwrites the
     * whole field.
     */
    private fun ComposeUiTest.type(label: String, value: String) =
        onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(value)
    private fun ComposeUiTest.until(what: () -> Boolean) = waitUntil(timeoutMillis = 10_000) { what() }
    /**
     * Filters while holding the state's monitor and returns a new list, so callers iterate a
     * snapshot.
     */
    private fun calls(path: String) = synchronized(server.state) { server.state.calls.filter { it.path.endsWith(path) } }

    @Test
    fun theFreePlanShowsTheGateWithTheTierItNeeds() = runComposeUiTest {
        show(paid = false)
        waitFor("Disponible en el plan Pro")
        onNodeWithText("Citas y reservas").assertExists()
        // The gate replaces the screen, so the new-booking button must not exist at all.
        assertEquals(0, onAllNodesWithText("Nueva reserva").fetchSemanticsNodes().size)
    }

    @Test
    fun viewsLoadTheirRange() = runComposeUiTest {
        booking("Ana", 10)
        classAt(18)
        norte.waitlist += WaitlistRec("wait-1", "WAITING", at(20), "Beto", null, 2, null, null)
        show()
        waitFor("Ana")
        waitFor("Clase de yoga · 0/12")
        click("Semana")
        // Passes only once some reservations call carries both range bounds and they lie exactly
        // seven times DAY_MS apart.
        until { calls("/reservations").any { c -> c.query["dateFrom"] != null && c.query["dateTo"] != null &&
            Instant.parse(c.query["dateTo"]).toEpochMilli() - Instant.parse(c.query["dateFrom"]).toEpochMilli() == 7 * DAY_MS } }
        waitFor("Ana")
        click("Lista")
        waitFor("2 pers.")
        click("Clases")
        waitFor("0/12 inscritos")
        click("Espera")
        waitFor("Beto")
    }

    @Test
    fun bookingActionsFollowTheStatusFlow() = runComposeUiTest {
        // Ana starts PENDING so her card offers Confirmar, which leads through Check-in and
        // Completar.
        val ana = booking("Ana", 9, status = "PENDING")
        val beto = booking("Beto", 12)
        val caro = booking("Caro", 10)
        show()
        waitFor("Beto"); click("Beto")
        click("No-show"); until { beto.status == "NO_SHOW" }
        waitFor("No llegó")
        closeCard(); click("Caro")
        click("Cancelar"); until { caro.status == "CANCELLED" }
        waitFor("Cancelada")
        closeCard(); click("Ana")
        click("Confirmar"); until { ana.status == "CONFIRMED" }
        waitFor("Check-in"); click("Check-in"); until { ana.status == "CHECKED_IN" }
        waitFor("Completar"); click("Completar"); until { ana.status == "COMPLETED" }
        waitFor("Completada")
        // A finished booking can no longer be cancelled: the server's refusal is shown.
        click("Cancelar"); waitFor("Cancelar: No se puede pasar de COMPLETED a CANCELLED")
        assertEquals("COMPLETED", ana.status)
    }

    @Test
    fun rescheduleIsRefusedOnAFullSlotUnlessOverCapacity() = runComposeUiTest {
        // Ana holds 10:00 to 11:00 and the venue takes one booking at a time, so moving Beto to
        // 10:30 collides and the server answers 409.
        booking("Ana", 10)
        val beto = booking("Beto", 12)
        show()
        waitFor("Beto"); click("Beto")
        click("Reagendar")
        waitFor("Permitir sobrecupo")
        type("Hora", "10:30")
        dialogButton("Reagendar")
        waitFor("Reagendar: no se pudo (409)")
        assertEquals(at(12), beto.startsAt)
        click("Permitir sobrecupo")
        dialogButton("Reagendar")
        until { beto.startsAt == at(10, 30) }
        // The move keeps the 60-minute length: 10:30 plus 60 minutes is 11:30.
        assertEquals(at(11, 30), beto.endsAt)
    }

    @Test
    fun editChangesTheBookingDetails() = runComposeUiTest {
        val ana = booking("Ana", 10)
        show()
        waitFor("Ana"); click("Ana")
        click("Editar")
        waitFor("Editar reserva")
        type("Nombre", "Ana Ruiz")
        type("Notas", "Cumpleaños")
        // Raises the party size from 2 to 3.
        click("+")
        click("Guardar")
        until { ana.guestName == "Ana Ruiz" }
        assertEquals(3, ana.partySize)
        assertEquals("Cumpleaños", ana.specialRequests)
        assertTrue(calls("/reservations/${ana.id}").any { it.method == "PATCH" })
    }

    @Test
    fun newBookingFromTheFreeSlotsOfTheService() = runComposeUiTest {
        // Ana holds 09:00 to 10:00, so with a 60-minute service both the 09:00 and 09:30 starts
        // overlap her and show as full.
        booking("Ana", 9)
        show()
        waitFor("Nueva reserva"); click("Nueva reserva")
        waitFor("Elige un servicio")
        type("Nombre", "Dora")
        click("Entrenamiento personal")
        // The slots come from the bookings the server holds and the service's 60 minutes.
        waitFor("09:00 (lleno)")
        assertTrue(calls("/reservations/availability").any { it.query["duration"] == "60" && it.query["productId"] == "p-entrenamiento" })
        onNodeWithText("09:30 (lleno)").assertExists()
        slot("11:00")
        // Someone takes 11:00 meanwhile: the server's business error is shown and nothing is booked.
        booking("Eli", 11)
        click("Crear")
        waitFor("No hay disponibilidad en ese horario")
        // The form scrolls, so both buttons keep their whole height (40 px and up) below the error line.
        for (b in listOf("Crear", "Cancelar")) assertTrue(onNode(hasText(b) and hasAnyAncestor(isDialog())).fetchSemanticsNode().size.height >= 40, b)
        assertTrue(norte.reservations.none { it.guestName == "Dora" })
        slot("12:00")
        click("Crear")
        until { norte.reservations.any { it.guestName == "Dora" } }
        val dora = norte.reservations.single { it.guestName == "Dora" }
        assertEquals(at(12), dora.startsAt)
        // The end time comes from the service's 60 minutes: 12:00 plus 60 is 13:00.
        assertEquals(at(13), dora.endsAt)
        assertEquals("p-entrenamiento", dora.productId)
        waitFor("Dora")
    }

    @Test
    fun createAClassEnrolUntilFullThenWaitlist() = runComposeUiTest {
        show()
        waitFor("Clases"); click("Clases")
        waitFor("Nueva clase"); click("Nueva clase")
        waitFor("Duración (min)")
        click("Clase de yoga")
        type("Hora", "18:00")
        // A capacity of 1 makes the class full after one enrolment, which is what sends the next
        // person to the waitlist.
        type("Cupo", "1")
        click("Guardar")
        until { norte.classSessions.size == 1 }
        val cls = norte.classSessions.single()
        assertEquals(at(18), cls.startsAt)
        assertEquals(1, cls.capacity)
        waitFor("0/1 inscritos"); click("Inscribir")
        waitFor("Llegó sin reserva")
        type("Nombre", "Luis")
        dialogButton("Inscribir")
        until { norte.reservations.any { it.classSessionId == cls.id && it.guestName == "Luis" } }
        // Full class: the person goes to the waitlist.
        waitFor("Lista de espera"); click("Lista de espera")
        waitFor("No quedan lugares")
        type("Nombre", "Eva")
        click("Agregar a la espera")
        // The waitlist entry takes the class's start time as its desired time.
        until { norte.waitlist.any { it.guestName == "Eva" && it.desiredStartAt == at(18) } }
    }

    @Test
    fun classAttendeesEditAndCancel() = runComposeUiTest {
        val cls = classAt(18, capacity = 3)
        val luis = attendee(cls, "Luis")
        val mar = attendee(cls, "Mar")
        val noe = attendee(cls, "Noe")
        show()
        waitFor("Clases"); click("Clases")
        waitFor("Luis")
        clickFirst("Entró"); until { luis.status == "CHECKED_IN" }
        waitFor("Llegó")
        clickFirst("No asistió"); until { mar.status == "NO_SHOW" }
        // Luis is checked in and Mar marked absent, so only Noe still offers Quitar and click
        // finds a single match.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Quitar").fetchSemanticsNodes().size == 1 }
        click("Quitar"); until { noe.status == "CANCELLED" }
        waitFor("Editar clase"); click("Editar clase")
        waitFor("Duración (min)")
        type("Cupo", "5")
        click("Guardar")
        until { cls.capacity == 5 }
        waitFor("/5 inscritos")
        click("Cancelar clase")
        until { cls.status == "CANCELLED" }
        waitFor("Cancelada")
    }

    @Test
    fun classOpenedFromTheCalendar() = runComposeUiTest {
        val cls = classAt(10)
        show()
        waitFor("Clase de yoga · 0/12"); click("Clase de yoga · 0/12")
        waitFor("Sin inscritos aún.")
        click("Inscribir")
        type("Nombre", "Olga")
        dialogButton("Inscribir")
        until { norte.reservations.any { it.classSessionId == cls.id && it.guestName == "Olga" } }
        // The calendar label's count follows the enrolment, from 0/12 to 1/12.
        waitFor("Clase de yoga · 1/12")
    }

    @Test
    fun waitlistAddPromoteRemove() = runComposeUiTest {
        norte.waitlist += WaitlistRec("wait-1", "WAITING", at(19), "Beto", null, 2, null, null)
        show()
        waitFor("Espera"); click("Espera")
        waitFor("Beto")
        click("Agregar a la espera")
        waitFor("Hora (hh:mm)")
        type("Nombre", "Ceci")
        type("Hora", "21:00")
        click("Agregar")
        until { norte.waitlist.any { it.guestName == "Ceci" && it.desiredStartAt == at(21) } }
        waitFor("Ceci")
        // Beto's row comes first, so the first Promover is his.
        clickFirst("Promover")
        until { norte.waitlist.first { it.guestName == "Beto" }.status == "PROMOTED" }
        val promoted = norte.reservations.single { it.guestName == "Beto" }
        // Promotion turns the entry into a booking at its desired time, 19:00.
        assertEquals(at(19), promoted.startsAt)
        waitUntilDoesNotExist(hasText("Beto"), 10_000)
        // With Beto gone only Ceci's row remains, so Quitar is unique.
        click("Quitar")
        until { norte.waitlist.first { it.guestName == "Ceci" }.status == "REMOVED" }
    }

    @Test
    fun onboardingBannerOpensTheDashboardAndStaysClosed() = runComposeUiTest {
        show()
        waitFor("Abrir dashboard"); click("Abrir dashboard")
        assertEquals(listOf("https://dashboard.example/venues/ven-norte/reservations/settings"), opened)
        // The close icon is found by its content description, since it has no text.
        onNodeWithContentDescription("Cerrar").performClick()
        waitUntilDoesNotExist(hasText("Reservas ya está activa"), 10_000)
        // The dismissal reaches settings only through onSettingsChange, which shows the shell
        // persisted it.
        assertTrue(settings.value.reservationsOnboardingDismissed)
    }
}
