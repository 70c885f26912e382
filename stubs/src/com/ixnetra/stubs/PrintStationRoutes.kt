/*
 * Stand-in for the Ixnetra server's print-station endpoints (the paths HttpPrintStationsApi calls):
 * printers, stations, gateway, category/product routing and its preview, and the device print
 * config. Paths below /api/v1; see StubServer.kt.
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.JsonObject

fun Router.printStationRoutes(state: StubState) {
    val root = "/dashboard/venues/{venueId}/print-stations"

    // ── Printers (PrinterDto) ──────────────────────────────────────────────────────────────────
    get("$root/printers") { c -> ok(c.venue().printers.map { printerJson(it) }) }

    post("$root/printers") { c ->
        val venue = c.venue()
        val b = c.body
        val p = PrinterRec(
            state.nextId("prn"), b.required("name"), b.str("connectionType") ?: "NETWORK", b.str("address"),
            b.int("paperWidthMm") ?: 80, null, true, null,
        )
        venue.printers += p
        ok(printerJson(p))
    }

    put("$root/printers/{printerId}") { c ->
        val p = c.venue().printers.firstOrNull { it.id == c.param("printerId") } ?: throw StubError(404, "Impresora no encontrada")
        val b = c.body
        b.str("name")?.let { p.name = it }
        b.str("connectionType")?.let { p.connectionType = it }
        b.str("address")?.let { p.address = it }
        b.int("paperWidthMm")?.let { p.paperWidthMm = it }
        b.bool("active")?.let { p.active = it }
        ok(printerJson(p))
    }

    // Stations that printed on it are left without a printer.
    delete("$root/printers/{printerId}") { c ->
        val venue = c.venue()
        val id = c.param("printerId")
        if (!venue.printers.removeIf { it.id == id }) throw StubError(404, "Impresora no encontrada")
        venue.stations.filter { it.printerId == id }.forEach { it.printerId = null }
        ok(null)
    }

    // ── Stations (PrintStationDto) ─────────────────────────────────────────────────────────────
    get(root) { c -> val v = c.venue(); ok(v.stations.sortedBy { it.displayOrder }.map { stationJson(v, it) }) }

    post(root) { c ->
        val venue = c.venue()
        val b = c.body
        val printerId = b.str("printerId")?.also { checkPrinter(venue, it) }
        val s = StationRec(
            state.nextId("st"), b.required("name"), printerId, b.int("copies") ?: 1, b.bool("isDefault") ?: false,
            (venue.stations.maxOfOrNull { it.displayOrder } ?: -1) + 1, true,
        )
        if (s.isDefault) venue.stations.forEach { it.isDefault = false }
        venue.stations += s
        ok(stationJson(venue, s))
    }

    // A printerId sent as null unassigns the printer; other fields change only when sent.
    put("$root/{stationId}") { c ->
        val venue = c.venue()
        val s = venue.stations.firstOrNull { it.id == c.param("stationId") } ?: throw StubError(404, "Estación no encontrada")
        val b = c.body
        b.str("name")?.let { s.name = it }
        if ("printerId" in b) s.printerId = b.str("printerId")?.also { checkPrinter(venue, it) }
        b.int("copies")?.let { s.copies = it }
        b.bool("isDefault")?.let { d -> if (d) venue.stations.forEach { it.isDefault = false }; s.isDefault = d }
        b.bool("active")?.let { s.active = it }
        ok(stationJson(venue, s))
    }

    // Routing that pointed at the station is dropped with it.
    delete("$root/{stationId}") { c ->
        val venue = c.venue()
        val id = c.param("stationId")
        if (!venue.stations.removeIf { it.id == id }) throw StubError(404, "Estación no encontrada")
        venue.categoryRouting.values.removeIf { it == id }
        venue.productRouting.values.removeIf { it == id }
        ok(null)
    }

    // No print gateway in the stand-in.
    get("$root/gateway") { c -> c.venue(); ok(null) }

    // ── Routing (RoutingDto) ───────────────────────────────────────────────────────────────────
    get("$root/routing") { c ->
        val v = c.venue()
        ok(obj(
            "categories" to v.categories.map { obj("id" to it.str("id"), "name" to it.str("name"), "printStationId" to v.categoryRouting[it.str("id")]) },
            "products" to v.products.map {
                obj("id" to it.str("id"), "name" to it.str("name"), "categoryId" to it.str("categoryId"), "printStationId" to v.productRouting[it.str("id")])
            },
            "unroutedCategories" to v.categories.count { v.categoryRouting[it.str("id")] == null },
            "hasDefault" to v.stations.any { it.isDefault },
        ))
    }

    // AssignRoutingBody: each entry sets (or, with a null printStationId, clears) one assignment.
    put("$root/routing") { c ->
        val venue = c.venue()
        fun apply(key: String, target: MutableMap<String, String>) = c.body.list(key).forEach { e ->
            val id = e.required("id")
            when (val st = e.str("printStationId")) {
                null -> target.remove(id)
                else -> { if (venue.stations.none { it.id == st }) throw StubError(422, "Estación desconocida: $st"); target[id] = st }
            }
        }
        apply("categories", venue.categoryRouting)
        apply("products", venue.productRouting)
        ok(null)
    }

    // RoutingPreviewDto: the lines of each item grouped by the station they would print at.
    post("$root/routing/preview") { c ->
        val venue = c.venue()
        val groups = LinkedHashMap<String?, MutableList<JsonObject>>()
        for (item in c.body.list("items")) {
            val p = venue.product(item.required("productId")) ?: throw StubError(422, "Producto desconocido: ${item.str("productId")}")
            groups.getOrPut(stationFor(venue, p)) { mutableListOf() } += obj("productName" to p.str("name"), "quantity" to (item.int("quantity") ?: 1))
        }
        ok(obj(
            "plans" to groups.map { (sid, lines) ->
                obj("stationId" to sid, "stationName" to venue.stations.firstOrNull { it.id == sid }?.name, "unrouted" to (sid == null), "lines" to lines)
            },
            "unrouted" to (null in groups),
        ))
    }

    // ── Device print config (PrintConfigDto) ───────────────────────────────────────────────────
    get("/mobile/venues/{venueId}/print-config") { c ->
        val v = c.venue()
        val body = obj(
            "gateway" to null,
            "printers" to v.printers.map { printerJson(it).filterKeys { k -> k != "lastStatus" } },
            "stations" to v.stations.map { obj("id" to it.id, "name" to it.name, "printerId" to it.printerId, "copies" to it.copies, "isDefault" to it.isDefault, "active" to it.active) },
            "defaultStationId" to v.stations.firstOrNull { it.isDefault }?.id,
            "categoryRouting" to v.categoryRouting.map { (cat, st) -> obj("categoryId" to cat, "printStationId" to st) },
            "productOverrides" to v.productRouting.map { (p, st) -> obj("productId" to p, "printStationId" to st) },
        )
        ok(JsonObject(body + ("version" to toJson(Integer.toHexString(body.toString().hashCode())))))
    }
}

/** Station of a product: its override, else its category's, else the default; active stations only. */
private fun stationFor(venue: VenueData, product: JsonObject): String? {
    val active = venue.stations.filter { it.active }.map { it.id }.toSet()
    return listOfNotNull(
        venue.productRouting[product.str("id")],
        product.str("categoryId")?.let { venue.categoryRouting[it] },
        venue.stations.firstOrNull { it.isDefault }?.id,
    ).firstOrNull { it in active }
}

private fun checkPrinter(venue: VenueData, id: String) {
    if (venue.printers.none { it.id == id }) throw StubError(422, "Impresora desconocida: $id")
}

private fun printerJson(p: PrinterRec): JsonObject = obj(
    "id" to p.id, "name" to p.name, "connectionType" to p.connectionType, "address" to p.address,
    "paperWidthMm" to p.paperWidthMm, "charset" to p.charset, "active" to p.active, "lastStatus" to p.lastStatus,
)

private fun stationJson(venue: VenueData, s: StationRec): JsonObject = obj(
    "id" to s.id, "name" to s.name, "printerId" to s.printerId,
    "printer" to venue.printers.firstOrNull { it.id == s.printerId }?.let { obj("id" to it.id, "name" to it.name, "active" to it.active, "lastStatus" to it.lastStatus) },
    "copies" to s.copies, "isDefault" to s.isDefault, "displayOrder" to s.displayOrder, "active" to s.active,
)
