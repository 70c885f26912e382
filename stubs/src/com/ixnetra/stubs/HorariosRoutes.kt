/*
 * Stand-in for the Ixnetra server's time clock and inventory endpoints: clock in/out with the
 * staff's PIN, breaks, who is on shift now; the stock overview of products that track inventory,
 * and stock counts (start, enter counted quantities, confirm) that set stock on hand to what was
 * counted. Paths below /api/v1; see StubServer.kt. The data lives on each VenueData
 * (timeEntries, stockCounts) and in the products' "availableQuantity".
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.JsonObject
import java.time.Duration
import java.time.Instant

/** One time entry (the client's TimeEntry); status CLOCKED_IN, ON_BREAK or CLOCKED_OUT. */
class TimeEntryRec(val id: String, val staffId: String, val clockIn: Instant) {
    var clockOut: Instant? = null
    var status: String = "CLOCKED_IN"
    /** Breaks as (id, start, end); the open one has no end. */
    val breaks = mutableListOf<Triple<String, Instant, Instant?>>()
    val isActive: Boolean get() = status != "CLOCKED_OUT"
    val breakMinutes: Long get() = breaks.sumOf { Duration.between(it.second, it.third ?: Instant.now()).toMinutes() }
}

/** One stock count (the client's StockCount); status IN_PROGRESS or COMPLETED. */
class StockCountRec(val id: String, val createdAt: Instant, val items: List<StockCountLine>) {
    var status: String = "IN_PROGRESS"
}

class StockCountLine(val id: String, val productId: String, val productName: String, val expected: Double) {
    var counted: Double = expected
}

fun Router.horariosRoutes(state: StubState) {
    fun TimeEntryRec.json() = obj(
        "id" to id, "staffId" to staffId, "clockInTime" to iso(clockIn), "clockOutTime" to clockOut?.let { iso(it) },
        "status" to status, "breakMinutes" to breakMinutes,
        "totalHours" to clockOut?.let { Duration.between(clockIn, it).toMinutes().minus(breakMinutes) / 60.0 },
        "staff" to state.staffById(staffId)?.let { obj("id" to it.id, "firstName" to it.firstName, "lastName" to it.lastName) },
        "breaks" to breaks.map { (id, start, end) -> obj("id" to id, "startTime" to iso(start), "endTime" to end?.let { iso(it) }) },
    )

    /** The staff named in the body, who must belong to the venue and give their own PIN (422 otherwise). */
    fun checkedStaff(c: Call, venue: VenueData): StaffAccount {
        val staff = state.staffById(c.body.required("staffId"))?.takeIf { venue.id in it.venueIds }
            ?: throw StubError(404, "Empleado no encontrado")
        if (staff.pin.isNullOrEmpty() || c.body.str("pin") != staff.pin) throw StubError(422, "PIN incorrecto")
        return staff
    }

    fun entry(id: String): TimeEntryRec =
        state.venues.values.firstNotNullOfOrNull { v -> v.timeEntries.firstOrNull { it.id == id } }
            ?: throw StubError(404, "Registro no encontrado")

    /** The break calls name the entry's own staff; another id is refused. */
    fun breakEntry(c: Call): TimeEntryRec {
        val e = entry(c.param("timeEntryId"))
        if (c.body.required("staffId") != e.staffId) throw StubError(422, "El registro es de otro empleado")
        if (!e.isActive) throw StubError(409, "El turno ya terminó")
        return e
    }

    // ── Time clock ─────────────────────────────────────────────────────────────────────────────
    post("/mobile/venues/{venueId}/time-entries/clock-in") { c ->
        val venue = c.venue()
        val staff = checkedStaff(c, venue)
        if (venue.timeEntries.any { it.staffId == staff.id && it.isActive }) throw StubError(409, "Ya tienes una entrada registrada")
        val e = TimeEntryRec(state.nextId("te"), staff.id, Instant.now())
        venue.timeEntries += e
        ok(e.json())
    }

    post("/mobile/venues/{venueId}/time-entries/clock-out") { c ->
        val venue = c.venue()
        val staff = checkedStaff(c, venue)
        val e = venue.timeEntries.lastOrNull { it.staffId == staff.id && it.isActive }
            ?: throw StubError(409, "No tienes una entrada registrada")
        val now = Instant.now()
        e.breaks.replaceAll { if (it.third == null) it.copy(third = now) else it }
        e.clockOut = now
        e.status = "CLOCKED_OUT"
        ok(e.json())
    }

    post("/mobile/time-entries/{timeEntryId}/break/start") { c ->
        val e = breakEntry(c)
        if (e.status == "ON_BREAK") throw StubError(409, "Ya está en descanso")
        e.breaks += Triple(state.nextId("brk"), Instant.now(), null)
        e.status = "ON_BREAK"
        ok(e.json())
    }

    post("/mobile/time-entries/{timeEntryId}/break/end") { c ->
        val e = breakEntry(c)
        if (e.status != "ON_BREAK") throw StubError(409, "No está en descanso")
        e.breaks.replaceAll { if (it.third == null) it.copy(third = Instant.now()) else it }
        e.status = "CLOCKED_IN"
        ok(e.json())
    }

    // TimeEntriesRes {success, data}
    get("/mobile/venues/{venueId}/time-entries") { c ->
        val venue = c.venue()
        val staffId = c.query["staffId"]
        val list = venue.timeEntries.filter { staffId == null || it.staffId == staffId }.sortedByDescending { it.clockIn }
        bare(obj("success" to true, "data" to list.take(c.query["limit"]?.toIntOrNull() ?: 10).map { it.json() }))
    }

    get("/mobile/venues/{venueId}/time-entries/active") { c ->
        bare(obj("success" to true, "data" to c.venue().timeEntries.filter { it.isActive }.map { it.json() }))
    }

    // ── Inventory ──────────────────────────────────────────────────────────────────────────────
    fun onHand(p: JsonObject) = p.str("availableQuantity")?.toDoubleOrNull() ?: 0.0

    // StockOverviewRes {success, items[StockItem], pagination}: products that track inventory.
    get("/dashboard/venues/{venueId}/inventory/stock") { c ->
        val venue = c.venue()
        val search = c.query["search"]?.trim()?.lowercase().orEmpty()
        val all = venue.products.filter { it.bool("trackInventory") == true }
            .filter { c.query["categoryId"] == null || it.str("categoryId") == c.query["categoryId"] }
            .filter { search.isEmpty() || it.str("name").orEmpty().lowercase().contains(search) }
        val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = c.query["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 100
        val items = all.drop((page - 1) * size).take(size).map { p ->
            obj(
                "id" to p.str("id"), "name" to p.str("name"), "sku" to p.str("sku"), "gtin" to p.str("gtin"),
                "categoryName" to p.str("categoryId")?.let { venue.category(it)?.str("name") },
                "onHand" to onHand(p), "unit" to p.str("unit"),
            )
        }
        bare(obj("success" to true, "items" to items,
            "pagination" to obj("page" to page, "pageSize" to size, "total" to all.size, "totalPages" to (all.size + size - 1) / size)))
    }

    fun StockCountRec.json() = obj(
        "id" to id, "status" to status, "createdAt" to iso(createdAt),
        "items" to items.map {
            obj("id" to it.id, "productId" to it.productId, "productName" to it.productName,
                "expected" to it.expected, "counted" to it.counted, "difference" to it.counted - it.expected)
        },
    )

    fun openCount(c: Call, venue: VenueData): StockCountRec {
        val count = venue.stockCounts.firstOrNull { it.id == c.param("countId") } ?: throw StubError(404, "Conteo no encontrado")
        if (count.status != "IN_PROGRESS") throw StubError(409, "El conteo ya fue confirmado")
        return count
    }

    // StockCountsRes {success, counts}, newest first.
    get("/dashboard/venues/{venueId}/inventory/stock-counts") { c ->
        bare(obj("success" to true, "counts" to c.venue().stockCounts.reversed().map { it.json() }))
    }

    // StockCountRes {success, count}: a count of every tracked product, expected = stock on hand.
    post("/dashboard/venues/{venueId}/inventory/stock-counts") { c ->
        val venue = c.venue()
        if (venue.stockCounts.any { it.status == "IN_PROGRESS" }) throw StubError(409, "Ya hay un conteo abierto")
        val lines = venue.products.filter { it.bool("trackInventory") == true }
            .map { StockCountLine(state.nextId("sci"), it.str("id")!!, it.str("name").orEmpty(), onHand(it)) }
        val count = StockCountRec(state.nextId("sc"), Instant.now(), lines)
        venue.stockCounts += count
        bare(obj("success" to true, "count" to count.json()))
    }

    // Body UpdateStockCountBody {items[{id, counted}]}.
    put("/dashboard/venues/{venueId}/inventory/stock-counts/{countId}") { c ->
        val count = openCount(c, c.venue())
        val updates = c.body.list("items").map { u ->
            val line = count.items.firstOrNull { it.id == u.str("id") } ?: throw StubError(422, "Renglón desconocido: ${u.str("id")}")
            val counted = u.str("counted")?.toDoubleOrNull()?.takeIf { it >= 0 } ?: throw StubError(422, "Cantidad no válida")
            line to counted
        }
        updates.forEach { (line, counted) -> line.counted = counted }
        ok(count.json())
    }

    // Confirming sets each product's stock on hand to the counted quantity.
    post("/dashboard/venues/{venueId}/inventory/stock-counts/{countId}/confirm") { c ->
        val venue = c.venue()
        val count = openCount(c, venue)
        for (line in count.items) {
            val i = venue.products.indexOfFirst { it.str("id") == line.productId }
            if (i >= 0) venue.products[i] = JsonObject(venue.products[i] + ("availableQuantity" to toJson(line.counted)))
        }
        count.status = "COMPLETED"
        ok(count.json())
    }
}
