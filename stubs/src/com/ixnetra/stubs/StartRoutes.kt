/*
 * Stand-in for the Ixnetra server's endpoints on the app's start path: email and PIN sign-in,
 * terminal registration, venue config and plan, update check and manifest, and the home tab's
 * current shift, tables and orders. Paths below /api/v1; see StubServer.kt.
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.JsonObject
import java.math.BigDecimal
import java.time.Instant

/** Roles that may bind a terminal to a venue. */
private val DEVICE_ADMIN_ROLES = setOf("SUPERADMIN", "ADMIN", "OWNER", "MANAGER")
private val CARD_METHODS = setOf("CREDIT_CARD", "DEBIT_CARD", "CARD")

fun Router.startRoutes(state: StubState) {
    // ── Sign-in ────────────────────────────────────────────────────────────────────────────────
    // LoginRes {success, accessToken, user{id, firstName, lastName, venues[{id, name, type}]}, message}
    post("/auth/login", auth = false) { c ->
        val email = c.body.str("email")?.trim().orEmpty()
        val account = state.staff.firstOrNull { it.email.equals(email, ignoreCase = true) }
        if (account == null || account.password != c.body.str("password")) {
            throw StubError(401, "Correo o contraseña incorrectos",
                obj("success" to false, "message" to "Correo o contraseña incorrectos"))
        }
        bare(obj(
            "success" to true,
            "accessToken" to state.issueToken(account),
            "user" to obj(
                "id" to account.id,
                "email" to account.email,
                "firstName" to account.firstName,
                "lastName" to account.lastName,
                "role" to account.role,
                "venues" to account.venueIds.mapNotNull { state.venues[it] }.map { obj("id" to it.id, "name" to it.name, "type" to it.type) },
            ),
        ))
    }

    // PinLoginRes {accessToken, staffId, role, staff{id, firstName, lastName}, message}
    post("/mobile/venues/{venueId}/auth/pin", auth = false) { c ->
        val venue = c.venue()
        val pin = c.body.str("pin").orEmpty()
        val account = state.staff.firstOrNull { !it.pin.isNullOrEmpty() && it.pin == pin && venue.id in it.venueIds }
            ?: throw StubError(401, "PIN incorrecto", obj("message" to "PIN incorrecto"))
        bare(obj(
            "accessToken" to state.issueToken(account, venue.id),
            "staffId" to account.id,
            "role" to account.role,
            "staff" to obj("id" to account.id, "firstName" to account.firstName, "lastName" to account.lastName),
        ))
    }

    // Binds this device (by serial number) to the venue; registering the same serial again renames it.
    post("/mobile/venues/{venueId}/terminals") { c ->
        val venue = c.venue()
        val staff = c.staff()
        if (staff.role.uppercase() !in DEVICE_ADMIN_ROLES) throw StubError(403, "Tu rol no puede vincular equipos")
        val serial = c.body.required("serialNumber")
        val name = c.body.str("name")?.takeIf { it.isNotBlank() } ?: "POS"
        val terminal = venue.terminals.firstOrNull { it.serialNumber == serial }?.also { it.name = name }
            ?: TerminalRec(state.nextId("term"), name, serial, staff.id, Instant.now()).also { venue.terminals += it }
        ok(obj("id" to terminal.id, "name" to terminal.name, "serialNumber" to terminal.serialNumber,
            "registeredAt" to iso(terminal.registeredAt)))
    }

    // ── Venue ──────────────────────────────────────────────────────────────────────────────────
    get("/mobile/venues/{venueId}/config") { c -> ok(c.venue().config) }

    get("/mobile/venues/{venueId}/plan") { c -> ok(c.venue().plan) }

    // ── Updates (no token) ─────────────────────────────────────────────────────────────────────
    // UpdateCheckRes {success, hasUpdate, update: UpdateInfo?, message}
    get("/updates/check", auth = false) { c ->
        val current = c.query["versionCode"]?.toIntOrNull() ?: 0
        val hasUpdate = (state.update.int("versionCode") ?: 0) > current
        bare(obj("success" to true, "hasUpdate" to hasUpdate, "update" to if (hasUpdate) state.update else null))
    }

    // The release manifest: a bare UpdateInfo.
    get("/updates/manifest", auth = false) { bare(state.update) }

    // ── Home tab ───────────────────────────────────────────────────────────────────────────────
    // ShiftRes {success, shift: ShiftData?}; null when no shift is open.
    get("/mobile/venues/{venueId}/shifts/current") { c ->
        val venue = c.venue()
        bare(obj("success" to true, "shift" to venue.currentShift()?.let { shiftJson(venue, it) }))
    }

    // TablesRes {success, data: [TableInfo]}
    get("/mobile/venues/{venueId}/tables") { c ->
        val venue = c.venue()
        bare(obj("success" to true, "data" to venue.tables.map { tableJson(state, venue, it) }))
    }

    // OrdersListRes {data: [OrderSummary], meta{total, page, pageCount}}, newest first.
    get("/dashboard/venues/{venueId}/orders") { c ->
        val venue = c.venue()
        val page = (c.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (c.query["pageSize"]?.toIntOrNull() ?: 50).coerceAtLeast(1)
        val all = venue.orders.sortedByDescending { it.createdAt }
        bare(obj(
            "data" to all.drop((page - 1) * size).take(size).map { orderSummaryJson(state, venue, it) },
            "meta" to obj("total" to all.size, "page" to page, "pageCount" to (all.size + size - 1) / size),
        ))
    }
}

// ── Shapes shared by later routes ────────────────────────────────────────────────────────────────

/** ShiftData, its totals summed from the payments recorded in the venue while the shift ran. */
fun shiftJson(venue: VenueData, shift: ShiftRec): JsonObject {
    val end = shift.endTime ?: Instant.now()
    val paid = venue.orders.flatMap { o -> o.payments.map { o to it } }
        .filter { (_, p) -> !p.createdAt.isBefore(shift.startTime) && !p.createdAt.isAfter(end) }
    fun sum(sel: (PaymentRec) -> BigDecimal) = paid.fold(BigDecimal.ZERO) { a, (_, p) -> a + sel(p) }
    val cash = paid.filter { it.second.method == "CASH" }.fold(BigDecimal.ZERO) { a, (_, p) -> a + p.amount }
    val card = paid.filter { it.second.method in CARD_METHODS }.fold(BigDecimal.ZERO) { a, (_, p) -> a + p.amount }
    return obj(
        "id" to shift.id,
        "startTime" to iso(shift.startTime),
        "endTime" to shift.endTime?.let { iso(it) },
        "status" to shift.status,
        "startingCash" to shift.startingCash,
        "endingCash" to shift.endingCash,
        "cashDifference" to shift.endingCash?.let { it - (shift.startingCash + cash) },
        "totalSales" to sum { it.amount },
        "totalTips" to sum { it.tip },
        "totalOrders" to paid.map { it.first.id }.distinct().size,
        "totalCashPayments" to cash,
        "totalCardPayments" to card,
        "notes" to shift.notes,
    )
}

/** TableInfo; the table is OCCUPIED while an open order sits at it, and carries that order. */
fun tableJson(state: StubState, venue: VenueData, t: TableRec): JsonObject {
    val order = venue.openOrderAt(t.id)
    val status = if (order != null) "OCCUPIED" else t.status.takeIf { it != "OCCUPIED" } ?: "AVAILABLE"
    return obj(
        "id" to t.id, "number" to t.number, "capacity" to t.capacity,
        "positionX" to t.positionX, "positionY" to t.positionY, "shape" to t.shape, "rotation" to t.rotation,
        "status" to status, "areaId" to t.areaId, "areaName" to t.areaName,
        "currentOrder" to order?.let { o ->
            val waiter = o.staffId?.let { state.staffById(it) }
            obj(
                "id" to o.id, "orderNumber" to o.orderNumber, "covers" to o.covers, "total" to o.total,
                "itemCount" to o.itemCount, "createdAt" to iso(o.createdAt),
                "waiter" to waiter?.let { obj("id" to it.id, "firstName" to it.firstName, "lastName" to it.lastName) },
            )
        },
    )
}

/** OrderSummary. */
fun orderSummaryJson(state: StubState, venue: VenueData, o: OrderRec): JsonObject = obj(
    "id" to o.id,
    "orderNumber" to o.orderNumber,
    "status" to o.status,
    "paymentStatus" to o.paymentStatus,
    "type" to o.type,
    "source" to o.source,
    "total" to o.total,
    "itemCount" to o.itemCount,
    "staffName" to o.staffId?.let { state.staffById(it)?.displayName },
    "customerName" to o.customerId?.let { id ->
        venue.customers.firstOrNull { it.str("id") == id }?.let { listOfNotNull(it.str("firstName"), it.str("lastName")).joinToString(" ") }
    },
    "createdAt" to iso(o.createdAt),
)
