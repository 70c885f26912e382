/*
 * Stand-in for the Ixnetra server's floor, table-order and kitchen endpoints: tables and floor
 * elements (CRUD, positions), seating and clearing a table, the table's order (lines added,
 * deleted, voided, comped; discount, coupon, customers; split payments) with its version, and the
 * kitchen display tickets with their status flow. A table follows its order: it is OCCUPIED while
 * an open order sits at it (see tableJson). [LiveTableSocket] stands in for the server's socket.io
 * side (netty-socketio): `table_status_change` is sent to the venue room when a table or its order
 * changes; [SameOriginFront] puts it on the API's port for a run by hand. Paths below /api/v1; see
 * StubServer.kt.
 */
package com.ixnetra.stubs

import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOServer
import kotlinx.serialization.json.JsonObject
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap
import kotlin.concurrent.thread

/** One kitchen display ticket. */
class KdsRec(
    val id: String,
    val orderNumber: String,
    val orderType: String,
    val orderId: String?,
    var status: String,
    val items: List<JsonObject>,
    val createdAt: Instant,
    var startedAt: Instant? = null,
    var completedAt: Instant? = null,
)

private val KDS_NEXT = mapOf("NEW" to "PREPARING", "PREPARING" to "READY", "READY" to "COMPLETED")
private val MANAGER_ROLES = setOf("SUPERADMIN", "ADMIN", "OWNER", "MANAGER")

/**
 * socket.io server of the stand-in on 127.0.0.1:[port] (0 = a free port). A client joins its
 * venue room by emitting `join_room` {roomType: "venue", venueId}.
 */
class LiveTableSocket(port: Int = 0) {
    val port: Int = if (port != 0) port else ServerSocket(0).use { it.localPort }
    private val server = SocketIOServer(Configuration().apply { hostname = "127.0.0.1"; this.port = this@LiveTableSocket.port })

    /** `http://127.0.0.1:<port>`, the URL a socket.io client connects to. */
    val url: String get() = "http://127.0.0.1:$port"

    init {
        server.addEventListener("join_room", Map::class.java) { client, data, _ ->
            if (data["roomType"] == "venue") client.joinRoom("venue:${data["venueId"]}")
        }
    }

    fun start(): LiveTableSocket = apply { server.start() }
    fun stop() = server.stop()

    fun tableChanged(venueId: String, tableId: String?) {
        server.getRoomOperations("venue:$venueId").sendEvent("table_status_change", mapOf("tableId" to tableId))
    }

    companion object {
        private val byState: MutableMap<StubState, LiveTableSocket> = Collections.synchronizedMap(WeakHashMap())

        /** Starts the socket side for [state]; the endpoints below then announce table changes on it. */
        fun startFor(state: StubState, port: Int = 0): LiveTableSocket = LiveTableSocket(port).start().also { byState[state] = it }

        fun of(state: StubState): LiveTableSocket? = byState[state]
    }
}

/**
 * One origin for the API and the socket on 127.0.0.1: each connection goes, by the path of its
 * first request line, to the socket.io server (`/socket.io/…`) or to the HTTP stand-in.
 */
class SameOriginFront(private val apiPort: Int, private val socketPort: Int) {
    private val listener = ServerSocket()

    /** Listens on [port] (0 = a free port); returns the bound port. */
    fun start(port: Int): Int {
        listener.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        thread(isDaemon = true, name = "stub-front") {
            while (true) {
                val client = runCatching { listener.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { client.use { relay(it) } }
            }
        }
        return listener.localPort
    }

    private fun relay(client: Socket) {
        val input = client.getInputStream()
        val head = ByteArrayOutputStream()
        do { val b = input.read(); if (b < 0) return; head.write(b) } while (b != '\n'.code)
        val path = head.toString(Charsets.ISO_8859_1).split(' ').getOrElse(1) { "" }
        Socket(InetAddress.getLoopbackAddress(), if (path.startsWith("/socket.io")) socketPort else apiPort).use { up ->
            up.getOutputStream().write(head.toByteArray())
            val back = thread(isDaemon = true) { runCatching { up.getInputStream().copyTo(client.getOutputStream()) }; runCatching { client.shutdownOutput() } }
            runCatching { input.copyTo(up.getOutputStream()) }
            runCatching { up.shutdownOutput() }
            back.join()
        }
    }
}

private fun announce(state: StubState, venue: VenueData, tableId: String?) = LiveTableSocket.of(state)?.tableChanged(venue.id, tableId)

fun Router.mesasRoutes(state: StubState) {
    // ── Floor elements ─────────────────────────────────────────────────────────────────────────
    get("/mobile/venues/{venueId}/floor-elements") { c -> bare(obj("success" to true, "data" to c.venue().floorElements)) }

    post("/dashboard/venues/{venueId}/floor-elements") { c ->
        val venue = c.venue()
        c.body.required("type")
        val el = JsonObject(c.body + ("id" to toJson(state.nextId("fe"))))
        venue.floorElements += el
        bare(obj("success" to true, "data" to el))
    }

    patch("/dashboard/venues/{venueId}/floor-elements/{elementId}") { c ->
        val venue = c.venue()
        val i = venue.floorElements.indexOfFirst { it.str("id") == c.param("elementId") }
        if (i < 0) throw StubError(404, "Elemento no encontrado")
        venue.floorElements[i] = JsonObject(venue.floorElements[i] + c.body.filterValues { it !is kotlinx.serialization.json.JsonNull })
        ok(null)
    }

    delete("/dashboard/venues/{venueId}/floor-elements/{elementId}") { c ->
        if (!c.venue().floorElements.removeIf { it.str("id") == c.param("elementId") }) throw StubError(404, "Elemento no encontrado")
        ok(null)
    }

    // ── Tables ─────────────────────────────────────────────────────────────────────────────────
    fun table(c: Call, venue: VenueData, id: String = c.param("tableId")) =
        venue.tables.firstOrNull { it.id == id } ?: throw StubError(404, "Mesa no encontrada")

    post("/dashboard/venues/{venueId}/tables") { c ->
        val venue = c.venue()
        val number = c.body.required("number")
        if (venue.tables.any { it.number == number }) throw StubError(409, "Ya existe la mesa $number")
        val t = TableRec(
            state.nextId("tbl"), number, c.body.int("capacity"), c.body.str("positionX")?.toDouble() ?: 0.5,
            c.body.str("positionY")?.toDouble() ?: 0.5, c.body.str("shape"), c.body.int("rotation") ?: 0, "AVAILABLE", null, null,
        )
        venue.tables += t
        announce(state, venue, t.id)
        bare(obj("success" to true, "data" to tableJson(state, venue, t)))
    }

    patch("/dashboard/venues/{venueId}/tables/{tableId}") { c ->
        val venue = c.venue()
        val t = table(c, venue)
        c.body.str("number")?.let { n -> if (venue.tables.any { it !== t && it.number == n }) throw StubError(409, "Ya existe la mesa $n"); t.number = n }
        c.body.int("capacity")?.let { t.capacity = it }
        c.body.str("shape")?.let { t.shape = it }
        c.body.int("rotation")?.let { t.rotation = it }
        announce(state, venue, t.id)
        ok(null)
    }

    patch("/dashboard/venues/{venueId}/tables/{tableId}/position") { c ->
        val venue = c.venue()
        val t = table(c, venue)
        t.positionX = c.body.str("positionX")?.toDouble() ?: throw StubError(422, "Falta el campo positionX")
        t.positionY = c.body.str("positionY")?.toDouble() ?: throw StubError(422, "Falta el campo positionY")
        announce(state, venue, t.id)
        ok(null)
    }

    delete("/dashboard/venues/{venueId}/tables/{tableId}") { c ->
        val venue = c.venue()
        val t = table(c, venue)
        if (venue.openOrderAt(t.id) != null) throw StubError(409, "No se puede borrar una mesa ocupada")
        venue.tables.remove(t)
        announce(state, venue, t.id)
        ok(null)
    }

    // Seats a table: opens its order (or takes the one already open). AssignTableRes.
    post("/mobile/venues/{venueId}/tables/assign") { c ->
        val venue = c.venue()
        val t = table(c, venue, c.body.required("tableId"))
        val open = venue.openOrderAt(t.id)
        val order = open ?: OrderRec(
            state.nextId("ord"), venue.id, (1000 + venue.orders.size + 1).toString(), "DINE_IN", "POS", "PENDING", t.id,
            c.body.int("covers"), c.body.str("staffId") ?: c.staff().id, null, Instant.now(),
        ).also { venue.orders += it }
        announce(state, venue, t.id)
        bare(obj("success" to true, "data" to obj("order" to obj("id" to order.id, "orderNumber" to order.orderNumber), "isNewOrder" to (open == null))))
    }

    // Frees the table: its open order is closed (paid or not) and the table is AVAILABLE again.
    post("/mobile/venues/{venueId}/tables/{tableId}/clear") { c ->
        val venue = c.venue()
        val t = table(c, venue)
        venue.openOrderAt(t.id)?.status = "COMPLETED"
        venue.orders.filter { it.tableId == t.id && it.paymentStatus == "PAID" }.forEach { it.status = "COMPLETED" }
        t.status = "AVAILABLE"
        announce(state, venue, t.id)
        ok(null)
    }

    // ── The table's order ──────────────────────────────────────────────────────────────────────
    fun order(c: Call, venue: VenueData) = venue.orders.firstOrNull { it.id == c.param("orderId") } ?: throw StubError(404, "Orden no encontrada")
    fun checkVersion(o: OrderRec, v: Int?) { if (v != null && v != o.version) throw StubError(409, "La orden cambió; recárgala") }
    fun changed(venue: VenueData, o: OrderRec) { o.version++; announce(state, venue, o.tableId) }
    fun orderReply(venue: VenueData, o: OrderRec) = bare(obj("success" to true, "data" to tpvOrderJson(venue, o)))

    get("/mobile/venues/{venueId}/orders/{orderId}") { c -> val v = c.venue(); orderReply(v, order(c, v)) }

    post("/mobile/venues/{venueId}/orders/{orderId}/items") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        checkVersion(o, c.body.int("version"))
        if (o.paymentStatus == "PAID") throw StubError(409, "La orden ya está pagada")
        c.body.list("items").forEach {
            o.items += venue.itemFor(state.nextId("item"), it.required("productId"), BigDecimal(it.int("quantity") ?: 1), it.strings("modifierIds"))
        }
        changed(venue, o)
        orderReply(venue, o)
    }

    delete("/mobile/venues/{venueId}/orders/{orderId}/items/{itemId}") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        checkVersion(o, c.query["version"]?.toIntOrNull())
        if (!o.items.removeIf { it.id == c.param("itemId") }) throw StubError(404, "Línea no encontrada")
        changed(venue, o)
        orderReply(venue, o)
    }

    // Void and comp need a manager's token (the app asks for the manager's PIN first).
    fun managerOnly(c: Call) {
        if (c.staff().role.uppercase() !in MANAGER_ROLES) throw StubError(403, "Se requiere autorización de gerente")
    }

    post("/mobile/venues/{venueId}/orders/{orderId}/items/void") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        managerOnly(c)
        checkVersion(o, c.body.int("expectedVersion"))
        c.body.required("reason")
        val ids = c.body.strings("itemIds")
        if (ids.isEmpty() || !o.items.map { it.id }.containsAll(ids)) throw StubError(422, "Líneas no válidas")
        o.items.removeIf { it.id in ids }
        changed(venue, o)
        ok(null)
    }

    post("/mobile/venues/{venueId}/orders/{orderId}/comp") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        managerOnly(c)
        checkVersion(o, c.body.int("expectedVersion"))
        val ids = c.body.strings("itemIds").ifEmpty { o.items.map { it.id } }
        o.items.replaceAll { i ->
            if (i.id !in ids) i
            else OrderItemRec(i.id, i.productId, i.name, i.quantity, BigDecimal.ZERO, i.modifiers.map { ModifierRec(it.id, it.name, BigDecimal.ZERO) })
        }
        changed(venue, o)
        orderReply(venue, o)
    }

    // ApplyDiscountBody {type: PERCENTAGE | FIXED_AMOUNT, value}: replaces any earlier discount.
    post("/mobile/venues/{venueId}/orders/{orderId}/discounts") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        checkVersion(o, c.body.int("expectedVersion"))
        val value = c.body.dec("value") ?: throw StubError(422, "Falta el campo value")
        o.discount = BigDecimal.ZERO
        val base = o.total
        o.discount = when (c.body.str("type")?.uppercase()) {
            "PERCENTAGE" -> base.multiply(value).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
            else -> value.min(base)
        }
        changed(venue, o)
        orderReply(venue, o)
    }

    // A coupon of the venue (ClientesRoutes: {code, discountId, active}) applies its discount; 400 when unknown.
    post("/mobile/venues/{venueId}/orders/{orderId}/coupons") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        val code = c.body.required("couponCode").trim()
        val coupon = venue.coupons.firstOrNull { it.str("code").equals(code, ignoreCase = true) && it.bool("active") != false }
        val discount = coupon?.str("discountId")?.let { id -> venue.discounts.firstOrNull { it.str("id") == id } }
            ?: throw StubError(400, "Cupón no válido o vencido")
        val value = discount.dec("value") ?: BigDecimal.ZERO
        o.discount = BigDecimal.ZERO
        o.discount = if (discount.str("type") == "PERCENTAGE") o.total.multiply(value).divide(BigDecimal(100), 2, RoundingMode.HALF_UP) else value.min(o.total)
        changed(venue, o)
        ok(null)
    }

    get("/mobile/venues/{venueId}/orders/{orderId}/customers") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        bare(obj("success" to true, "data" to o.customerIds.mapIndexedNotNull { i, id ->
            venue.customers.firstOrNull { it.str("id") == id }?.let { obj("isPrimary" to (i == 0), "customer" to it) }
        }))
    }

    post("/mobile/venues/{venueId}/orders/{orderId}/customers") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        val id = c.body.required("customerId")
        if (venue.customers.none { it.str("id") == id }) throw StubError(404, "Cliente no encontrado")
        if (id in o.customerIds) throw StubError(409, "El cliente ya está en la orden")
        o.customerIds += id
        if (o.customerId == null) o.customerId = id
        ok(null)
    }

    delete("/mobile/venues/{venueId}/orders/{orderId}/customers/{customerId}") { c ->
        val o = order(c, c.venue())
        if (!o.customerIds.remove(c.param("customerId"))) throw StubError(404, "El cliente no está en la orden")
        if (o.customerId == c.param("customerId")) o.customerId = o.customerIds.firstOrNull()
        ok(null)
    }

    // RecordPaymentBody: amount and tip in cents; a part of the bill (split) or a single line.
    post("/mobile/venues/{venueId}/orders/{orderId}/payments") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        if (o.paymentStatus == "PAID") throw StubError(409, "La orden ya está pagada")
        val amount = BigDecimal(c.body.int("amount") ?: 0).movePointLeft(2)
        if (amount.signum() <= 0) throw StubError(422, "Monto no válido")
        if (amount > o.amountLeft) throw StubError(422, "El monto excede lo pendiente")
        val ids = c.body.strings("paidProductsId")
        if (ids.any { it in o.paidItemIds }) throw StubError(409, "La línea ya está pagada")
        o.payments += PaymentRec(state.nextId("pay"), c.body.str("method") ?: "CASH", amount, BigDecimal(c.body.int("tip") ?: 0).movePointLeft(2), Instant.now())
        o.paidItemIds += ids
        announce(state, venue, o.tableId)
        bare(obj("success" to true, "data" to obj("id" to o.payments.last().id, "orderNumber" to o.orderNumber)))
    }

    // ── Kitchen display ────────────────────────────────────────────────────────────────────────
    get("/mobile/venues/{venueId}/kds/orders") { c ->
        bare(obj("success" to true, "data" to c.venue().kdsOrders.filter { it.status != "COMPLETED" }.map { kdsJson(it) }))
    }

    post("/mobile/venues/{venueId}/kds/orders") { c ->
        val venue = c.venue()
        val items = c.body.list("items")
        if (items.isEmpty()) throw StubError(422, "La comanda no tiene productos")
        val k = KdsRec(
            state.nextId("kds"), c.body.required("orderNumber"), c.body.str("orderType") ?: "DINE_IN", c.body.str("orderId"), "NEW",
            items.map { obj("id" to state.nextId("kdsi"), "productName" to it.str("productName"), "quantity" to (it.int("quantity") ?: 1),
                "modifiers" to (it["modifiers"] ?: emptyList<String>()), "notes" to it.str("notes")) },
            Instant.now(),
        )
        venue.kdsOrders += k
        bare(obj("success" to true, "data" to kdsJson(k)))
    }

    // Only the next step of NEW → PREPARING → READY → COMPLETED is accepted (422 otherwise).
    patch("/mobile/venues/{venueId}/kds/orders/{kdsOrderId}/status") { c ->
        val k = c.venue().kdsOrders.firstOrNull { it.id == c.param("kdsOrderId") } ?: throw StubError(404, "Comanda no encontrada")
        val next = c.body.required("status")
        if (KDS_NEXT[k.status] != next) throw StubError(422, "No se puede pasar de ${k.status} a $next")
        k.status = next
        if (next == "PREPARING") k.startedAt = Instant.now()
        if (next == "COMPLETED") k.completedAt = Instant.now()
        ok(null)
    }

    post("/mobile/venues/{venueId}/kds/orders/{kdsOrderId}/bump") { c ->
        val k = c.venue().kdsOrders.firstOrNull { it.id == c.param("kdsOrderId") } ?: throw StubError(404, "Comanda no encontrada")
        k.status = KDS_NEXT[k.status] ?: throw StubError(422, "La comanda ya está entregada")
        ok(null)
    }
}

fun kdsJson(k: KdsRec): JsonObject = obj(
    "id" to k.id, "orderNumber" to k.orderNumber, "orderType" to k.orderType, "orderId" to k.orderId, "status" to k.status,
    "items" to k.items, "createdAt" to iso(k.createdAt), "startedAt" to k.startedAt?.let { iso(it) },
    "completedAt" to k.completedAt?.let { iso(it) },
)

/** TpvOrder: lines with their totals, what is paid and what is left. */
fun tpvOrderJson(venue: VenueData, o: OrderRec): JsonObject = obj(
    "id" to o.id, "orderNumber" to o.orderNumber, "version" to o.version, "status" to o.status,
    "paymentStatus" to o.paymentStatus, "covers" to o.covers, "total" to o.total, "amount_left" to o.amountLeft,
    "tableName" to o.tableId?.let { id -> venue.tables.firstOrNull { it.id == id }?.let { "Mesa ${it.number}" } },
    "items" to o.items.map { i ->
        obj(
            "id" to i.id, "productName" to i.name, "product" to obj("id" to i.productId, "name" to i.name),
            "quantity" to i.quantity.setScale(0, RoundingMode.UP).toInt().coerceAtLeast(1), "unitPrice" to i.unitPrice, "total" to i.total,
            "modifiers" to i.modifiers.map { obj("name" to it.name, "price" to it.price) },
        )
    },
    "paidItemIds" to o.paidItemIds,
)
