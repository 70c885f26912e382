/*
 * Stand-in for the Ixnetra server's reservation endpoints (the Citas tab): bookings with their
 * status flow, availability computed from the bookings already made and the service's length,
 * reschedule and edit, the waitlist, class sessions with capacity, attendees and cancel. Paths
 * below /api/v1; see StubServer.kt.
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** A booking; [classSessionId] is set for a class attendee. */
class ReservationRec(
    val id: String,
    val confirmationCode: String,
    var status: String,
    var startsAt: Instant,
    var endsAt: Instant,
    var partySize: Int,
    var guestName: String?,
    var guestPhone: String?,
    var guestEmail: String?,
    var channel: String,
    var specialRequests: String?,
    var tableId: String?,
    var productId: String?,
    var customerId: String?,
    val classSessionId: String? = null,
)

class ClassSessionRec(
    val id: String,
    val productId: String,
    var startsAt: Instant,
    var endsAt: Instant,
    var capacity: Int,
    var status: String,
    var assignedStaffId: String?,
    var internalNotes: String?,
)

class WaitlistRec(
    val id: String,
    var status: String,
    val desiredStartAt: Instant,
    val guestName: String?,
    val guestPhone: String?,
    val partySize: Int?,
    val notes: String?,
    val customerId: String?,
)

/** Opening hours of every venue (the defaults the onboarding banner names). */
private const val OPEN_HOUR = 9
private const val CLOSE_HOUR = 22
private const val SLOT_STEP_MIN = 30L
private const val DEFAULT_MINUTES = 60L
private val ENDED = setOf("CANCELLED", "COMPLETED", "NO_SHOW")

fun Router.citasRoutes(state: StubState) {
    val resv = "/dashboard/venues/{venueId}/reservations"
    val classes = "/dashboard/venues/{venueId}/class-sessions"

    // ReservationsRes {success, data, meta}; class attendees are listed with their session instead.
    get(resv) { c ->
        val venue = c.venue()
        val from = c.query["dateFrom"]?.let { parseInstant(it, venue) }
        val to = c.query["dateTo"]?.let { parseInstant(it, venue) }
        val status = c.query["status"]?.uppercase()
        val search = c.query["search"]?.lowercase()
        val page = (c.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (c.query["pageSize"]?.toIntOrNull() ?: 50).coerceAtLeast(1)
        val all = venue.reservations
            .filter { it.classSessionId == null }
            .filter { r -> (from == null || !r.startsAt.isBefore(from)) && (to == null || r.startsAt.isBefore(to)) }
            .filter { status == null || it.status == status }
            .filter { r -> search == null || listOfNotNull(r.guestName, r.guestPhone, r.confirmationCode).any { it.lowercase().contains(search) } }
            .sortedBy { it.startsAt }
        bare(obj(
            "success" to true,
            "data" to all.drop((page - 1) * size).take(size).map { reservationJson(venue, it) },
            "meta" to obj("total" to all.size, "page" to page, "pageSize" to size, "totalPages" to (all.size + size - 1) / size),
        ))
    }

    // AvailabilityRes {date, slots}: every step of the opening hours with room for [duration] minutes.
    get("$resv/availability") { c ->
        val venue = c.venue()
        val date = c.query["date"]?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
            ?: throw StubError(422, "Fecha inválida")
        val minutes = c.query["duration"]?.toLongOrNull()?.takeIf { it > 0 }
            ?: c.query["productId"]?.let { venue.product(it)?.int("durationMinutes")?.toLong() }
            ?: DEFAULT_MINUTES
        val zone = venue.zone()
        val open = date.atTime(OPEN_HOUR, 0).atZone(zone).toInstant()
        val close = date.atTime(CLOSE_HOUR, 0).atZone(zone).toInstant()
        val limit = venue.bookingLimit()
        val slots = generateSequence(open) { it.plus(SLOT_STEP_MIN, ChronoUnit.MINUTES) }
            .takeWhile { !it.plus(minutes, ChronoUnit.MINUTES).isAfter(close) }
            .map { start ->
                val end = start.plus(minutes, ChronoUnit.MINUTES)
                val full = venue.occupancy(start, end, null) >= limit
                obj(
                    "startsAt" to iso(start), "endsAt" to iso(end),
                    "availableTables" to if (full) emptyList<Any>() else venue.tables.map { obj("id" to it.id, "number" to it.number, "capacity" to it.capacity) },
                    "available" to !full, "reason" to if (full) "FULL" else null,
                )
            }.toList()
        bare(obj("date" to date.toString(), "slots" to slots))
    }

    // Creates a booking; a full slot is refused (409, business error) unless allowOverCapacity.
    post(resv) { c ->
        val venue = c.venue()
        val start = parseInstant(c.body.required("startsAt"), venue)
        val end = parseInstant(c.body.required("endsAt"), venue)
        if (!end.isAfter(start)) throw StubError(422, "La hora de fin debe ser posterior al inicio")
        c.body.str("productId")?.let { if (venue.product(it) == null) throw StubError(422, "Servicio desconocido: $it") }
        checkRoom(venue, start, end, null, c.body.bool("allowOverCapacity") == true)
        val r = ReservationRec(
            state.nextId("resv"), "R" + (1000 + venue.reservations.size), "CONFIRMED", start, end,
            c.body.int("partySize") ?: 1, c.body.str("guestName"), c.body.str("guestPhone"), null,
            c.body.str("channel") ?: "PHONE", c.body.str("specialRequests"), c.body.str("tableId"),
            c.body.str("productId"), null,
        )
        venue.reservations += r
        ok(reservationJson(venue, r))
    }

    // Status flow: PENDING → CONFIRMED → CHECKED_IN → COMPLETED; NO_SHOW and CANCELLED end it.
    fun transition(action: String, from: Set<String>, to: String) = post("$resv/{id}/$action") { c ->
        val venue = c.venue()
        val r = venue.reservation(c.param("id"))
        if (r.status !in from) throw StubError(409, "No se puede pasar de ${r.status} a $to")
        r.status = to
        ok(reservationJson(venue, r))
    }
    transition("confirm", setOf("PENDING"), "CONFIRMED")
    transition("check-in", setOf("PENDING", "CONFIRMED"), "CHECKED_IN")
    transition("no-show", setOf("PENDING", "CONFIRMED"), "NO_SHOW")
    transition("complete", setOf("CHECKED_IN"), "COMPLETED")
    transition("cancel", setOf("PENDING", "CONFIRMED", "CHECKED_IN"), "CANCELLED")

    post("$resv/{id}/reschedule") { c ->
        val venue = c.venue()
        val r = venue.reservation(c.param("id"))
        if (r.status in ENDED) throw StubError(409, "La reserva ya terminó")
        val start = parseInstant(c.body.required("startsAt"), venue)
        val end = parseInstant(c.body.required("endsAt"), venue)
        if (!end.isAfter(start)) throw StubError(422, "La hora de fin debe ser posterior al inicio")
        checkRoom(venue, start, end, r.id, c.body.bool("allowOverCapacity") == true)
        r.startsAt = start
        r.endsAt = end
        ok(reservationJson(venue, r))
    }

    // Only the fields present change.
    patch("$resv/{id}") { c ->
        val venue = c.venue()
        val r = venue.reservation(c.param("id"))
        c.body.str("guestName")?.let { r.guestName = it }
        c.body.str("guestPhone")?.let { r.guestPhone = it }
        c.body.int("partySize")?.let { if (it < 1) throw StubError(422, "Personas inválidas") else r.partySize = it }
        c.body.str("tableId")?.let { r.tableId = it }
        c.body.str("specialRequests")?.let { r.specialRequests = it }
        ok(reservationJson(venue, r))
    }

    // ── Waitlist ───────────────────────────────────────────────────────────────────────────────
    get("$resv/waitlist") { c ->
        val venue = c.venue()
        ok(venue.waitlist.filter { it.status == "WAITING" }.mapIndexed { i, e -> waitlistJson(venue, e, i + 1) })
    }

    post("$resv/waitlist") { c ->
        val venue = c.venue()
        val e = WaitlistRec(
            state.nextId("wait"), "WAITING", parseInstant(c.body.required("desiredStartAt"), venue),
            c.body.str("guestName"), c.body.str("guestPhone"), c.body.int("partySize"), c.body.str("notes"),
            c.body.str("customerId"),
        )
        if (e.guestName.isNullOrBlank() && e.customerId == null) throw StubError(422, "Falta el nombre")
        venue.waitlist += e
        ok(waitlistJson(venue, e, venue.waitlist.count { it.status == "WAITING" }))
    }

    delete("$resv/waitlist/{entryId}") { c ->
        val venue = c.venue()
        venue.waitingEntry(c.param("entryId")).status = "REMOVED"
        ok(null)
    }

    // Turns the entry into a confirmed booking at the given (or the desired) time.
    post("$resv/waitlist/{entryId}/promote") { c ->
        val venue = c.venue()
        val e = venue.waitingEntry(c.param("entryId"))
        val start = c.body.str("startsAt")?.let { parseInstant(it, venue) } ?: e.desiredStartAt
        val r = ReservationRec(
            state.nextId("resv"), "R" + (1000 + venue.reservations.size), "CONFIRMED", start,
            start.plus(DEFAULT_MINUTES, ChronoUnit.MINUTES), e.partySize ?: 1, e.guestName, e.guestPhone, null,
            "WAITLIST", e.notes, c.body.str("tableId"), null, e.customerId,
        )
        venue.reservations += r
        e.status = "PROMOTED"
        ok(null)
    }

    // ── Class sessions ─────────────────────────────────────────────────────────────────────────
    get(classes) { c ->
        val venue = c.venue()
        val from = c.query["dateFrom"]?.let { parseInstant(it, venue) }
        val to = c.query["dateTo"]?.let { parseInstant(it, venue) }
        val product = c.query["productId"]
        ok(venue.classSessions
            .filter { s -> (from == null || !s.startsAt.isBefore(from)) && (to == null || s.startsAt.isBefore(to)) }
            .filter { product == null || it.productId == product }
            .sortedBy { it.startsAt }
            .map { classJson(state, venue, it) })
    }

    fun createClass(venue: VenueData, b: JsonObject): ClassSessionRec {
        val product = venue.product(b.required("productId")) ?: throw StubError(422, "Clase desconocida")
        val start = parseInstant(b.required("startsAt"), venue)
        val end = parseInstant(b.required("endsAt"), venue)
        if (!end.isAfter(start)) throw StubError(422, "La hora de fin debe ser posterior al inicio")
        val capacity = b.int("capacity") ?: product.int("maxParticipants") ?: 10
        if (capacity < 1) throw StubError(422, "Cupo inválido")
        return ClassSessionRec(state.nextId("cls"), product.str("id")!!, start, end, capacity, "SCHEDULED",
            b.str("assignedStaffId"), b.str("internalNotes")).also { venue.classSessions += it }
    }

    post(classes) { c -> val venue = c.venue(); ok(classJson(state, venue, createClass(venue, c.body))) }

    post("$classes/bulk") { c ->
        val venue = c.venue()
        ok(c.body.list("sessions").map { classJson(state, venue, createClass(venue, it)) })
    }

    patch("$classes/{sessionId}") { c ->
        val venue = c.venue()
        val s = venue.classSession(c.param("sessionId"))
        if (s.status == "CANCELLED") throw StubError(409, "La clase está cancelada")
        c.body.str("startsAt")?.let { s.startsAt = parseInstant(it, venue) }
        c.body.str("endsAt")?.let { s.endsAt = parseInstant(it, venue) }
        c.body.int("capacity")?.let {
            if (it < venue.enrolled(s)) throw StubError(422, "El cupo no puede ser menor a los inscritos")
            s.capacity = it
        }
        c.body.str("assignedStaffId")?.let { s.assignedStaffId = it }
        c.body.str("internalNotes")?.let { s.internalNotes = it }
        ok(classJson(state, venue, s))
    }

    post("$classes/{sessionId}/cancel") { c ->
        val venue = c.venue()
        val s = venue.classSession(c.param("sessionId"))
        s.status = "CANCELLED"
        venue.reservations.filter { it.classSessionId == s.id && it.status !in ENDED }.forEach { it.status = "CANCELLED" }
        ok(null)
    }

    // AddAttendeeRes {reservation}; a full class answers 409 (business error CLASS_FULL).
    post("$classes/{sessionId}/attendees") { c ->
        val venue = c.venue()
        val s = venue.classSession(c.param("sessionId"))
        if (s.status == "CANCELLED") throw StubError(409, "La clase está cancelada")
        val party = c.body.int("partySize") ?: 1
        val enrolled = venue.enrolled(s)
        if (enrolled + party > s.capacity) {
            throw StubError(409, "Clase llena", obj("success" to false, "message" to "Clase llena", "code" to "CLASS_FULL",
                "details" to obj("preview" to obj("occupancy" to enrolled, "limit" to s.capacity))))
        }
        val name = c.body.str("name")?.takeIf { it.isNotBlank() }
        if (name == null && c.body.str("customerId") == null) throw StubError(422, "Falta el nombre")
        val r = ReservationRec(
            state.nextId("resv"), "R" + (1000 + venue.reservations.size), "CONFIRMED", s.startsAt, s.endsAt, party,
            name, c.body.str("customerPhone"), c.body.str("customerEmail"),
            if (c.body.bool("walkIn") == true) "WALK_IN" else "POS", null, null, s.productId, c.body.str("customerId"), s.id,
        )
        venue.reservations += r
        ok(obj("reservation" to reservationJson(venue, r)))
    }

    delete("$classes/{sessionId}/attendees/{reservationId}") { c ->
        val venue = c.venue()
        val s = venue.classSession(c.param("sessionId"))
        val r = venue.reservations.firstOrNull { it.id == c.param("reservationId") && it.classSessionId == s.id }
            ?: throw StubError(404, "Asistente no encontrado")
        r.status = "CANCELLED"
        ok(null)
    }
}

// ── Rules ─────────────────────────────────────────────────────────────────────────────────────────

private fun VenueData.zone(): ZoneId =
    config.str("timezone")?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneId.systemDefault()

/** ISO instant, or a local date-time / date in the venue's zone. */
private fun parseInstant(text: String, venue: VenueData): Instant =
    runCatching { Instant.parse(text) }.getOrNull()
        ?: runCatching { java.time.OffsetDateTime.parse(text).toInstant() }.getOrNull()
        ?: runCatching { java.time.LocalDateTime.parse(text).atZone(venue.zone()).toInstant() }.getOrNull()
        ?: runCatching { LocalDate.parse(text).atTime(LocalTime.MIDNIGHT).atZone(venue.zone()).toInstant() }.getOrNull()
        ?: throw StubError(422, "Fecha inválida: $text")

/** Bookings that fit at once: one per table, or one at a time where the venue has no tables. */
private fun VenueData.bookingLimit(): Int = tables.size.coerceAtLeast(1)

/** Active bookings (not class attendees) overlapping [start, end), leaving out [except]. */
private fun VenueData.occupancy(start: Instant, end: Instant, except: String?): Int =
    reservations.count { r ->
        r.classSessionId == null && r.id != except && r.status !in ENDED && r.startsAt.isBefore(end) && start.isBefore(r.endsAt)
    }

private fun checkRoom(venue: VenueData, start: Instant, end: Instant, except: String?, allowOver: Boolean) {
    val occupancy = venue.occupancy(start, end, except)
    val limit = venue.bookingLimit()
    if (occupancy >= limit && !allowOver) {
        throw StubError(409, "No hay disponibilidad en ese horario", obj(
            "success" to false, "message" to "No hay disponibilidad en ese horario", "code" to "SLOT_FULL",
            "details" to obj("preview" to obj("occupancy" to occupancy, "limit" to limit)),
        ))
    }
}

private fun VenueData.reservation(id: String): ReservationRec =
    reservations.firstOrNull { it.id == id } ?: throw StubError(404, "Reserva no encontrada")

private fun VenueData.classSession(id: String): ClassSessionRec =
    classSessions.firstOrNull { it.id == id } ?: throw StubError(404, "Clase no encontrada")

private fun VenueData.waitingEntry(id: String): WaitlistRec =
    waitlist.firstOrNull { it.id == id && it.status == "WAITING" } ?: throw StubError(404, "Entrada no encontrada")

/** People enrolled: attendees not cancelled. */
private fun VenueData.enrolled(s: ClassSessionRec): Int =
    reservations.filter { it.classSessionId == s.id && it.status != "CANCELLED" }.sumOf { it.partySize }

// ── Shapes ────────────────────────────────────────────────────────────────────────────────────────

private fun customerJson(venue: VenueData, id: String?): JsonObject? =
    id?.let { cid -> venue.customers.firstOrNull { it.str("id") == cid } }?.let {
        obj("id" to it.str("id"), "firstName" to it.str("firstName"), "lastName" to it.str("lastName"), "phone" to it.str("phone"))
    }

/** Reservation. */
fun reservationJson(venue: VenueData, r: ReservationRec): JsonObject = obj(
    "id" to r.id, "confirmationCode" to r.confirmationCode, "status" to r.status,
    "startsAt" to iso(r.startsAt), "endsAt" to iso(r.endsAt), "partySize" to r.partySize,
    "guestName" to r.guestName, "guestPhone" to r.guestPhone, "guestEmail" to r.guestEmail,
    "channel" to r.channel, "specialRequests" to r.specialRequests, "tableId" to r.tableId,
    "table" to r.tableId?.let { tid -> venue.tables.firstOrNull { it.id == tid } }?.let { obj("id" to it.id, "number" to it.number, "capacity" to it.capacity) },
    "customer" to customerJson(venue, r.customerId),
)

/** WaitlistEntry. */
private fun waitlistJson(venue: VenueData, e: WaitlistRec, position: Int): JsonObject = obj(
    "id" to e.id, "status" to e.status, "guestName" to e.guestName, "guestPhone" to e.guestPhone,
    "partySize" to e.partySize, "desiredStartAt" to iso(e.desiredStartAt), "notes" to e.notes,
    "position" to position, "customer" to customerJson(venue, e.customerId),
)

/** ClassSession with its product, counts and attendees. */
private fun classJson(state: StubState, venue: VenueData, s: ClassSessionRec): JsonObject {
    val product = venue.product(s.productId)
    val enrolled = venue.enrolled(s)
    val staff = s.assignedStaffId?.let { state.staffById(it) }
    return obj(
        "id" to s.id, "productId" to s.productId,
        "product" to product?.let { obj("id" to it.str("id"), "name" to it.str("name"), "duration" to it.int("durationMinutes"), "maxParticipants" to it.int("maxParticipants")) },
        "startsAt" to iso(s.startsAt), "endsAt" to iso(s.endsAt),
        "duration" to ChronoUnit.MINUTES.between(s.startsAt, s.endsAt),
        "capacity" to s.capacity, "enrolled" to enrolled, "available" to (s.capacity - enrolled).coerceAtLeast(0),
        "status" to s.status,
        "assignedStaff" to staff?.let { obj("id" to it.id, "firstName" to it.firstName, "lastName" to it.lastName) },
        "reservations" to venue.reservations.filter { it.classSessionId == s.id && it.status != "CANCELLED" }.map { reservationJson(venue, it) },
    )
}
