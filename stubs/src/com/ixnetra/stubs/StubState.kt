/*
 * In-memory data of the Ixnetra server stand-in (see StubServer.kt): venues, staff accounts,
 * sessions, tables, orders, shifts, print stations and what the app sent. Loaded from
 * stubs/seed.json; plain Kotlin objects that the handlers change and tests read.
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class StubState {
    val venues = LinkedHashMap<String, VenueData>()
    val staff = CopyOnWriteArrayList<StaffAccount>()
    /** Bearer token → session, from login and PIN login. */
    val sessions = LinkedHashMap<String, Session>()
    /** The latest release, in the shape of the client's UpdateInfo. */
    var update: JsonObject = JsonObject(emptyMap())
    /** Time the stand-in card terminal takes to approve a payment (CheckoutRoutes.kt). */
    var terminalApproveMs = 1_500L
    /** Every request answered, in order. */
    val calls = CopyOnWriteArrayList<RecordedCall>()
    /** Cash drawer sessions by venue id, drawer pay-ins/pay-outs and refunds (CajaVentasRoutes.kt). */
    val drawers = LinkedHashMap<String, MutableList<DrawerSessionRec>>()
    val cashMoves = CopyOnWriteArrayList<CashMoveRec>()
    val refunds = CopyOnWriteArrayList<RefundRec>()
    private var seq = 0

    fun nextId(prefix: String): String = "$prefix-n${++seq}"

    fun staffById(id: String): StaffAccount? = staff.firstOrNull { it.id == id }

    fun issueToken(staff: StaffAccount, venueId: String? = null): String {
        val token = "stub-" + UUID.randomUUID()
        sessions[token] = Session(token, staff.id, venueId)
        return token
    }

    companion object {
        fun load(path: String): StubState =
            fromSeed(Json.parseToJsonElement(File(path).readText()).jsonObject, Instant.now())

        /** Builds the state from the seed; `minutesAgo` fields count back from [now]. */
        fun fromSeed(seed: JsonObject, now: Instant): StubState {
            val s = StubState()
            fun ago(o: JsonObject) = now.minus((o.int("minutesAgo") ?: 0).toLong(), ChronoUnit.MINUTES)
            s.update = seed["update"]?.jsonObject ?: JsonObject(emptyMap())
            seed.list("staff").forEach {
                s.staff += StaffAccount(
                    it.str("id")!!, it.str("email")!!, it.str("password")!!, it.str("pin"),
                    it.str("firstName"), it.str("lastName"), it.str("role")!!, it.strings("venues").toMutableList(),
                )
            }
            for (v in seed.list("venues")) {
                val venue = VenueData(v.str("id")!!, v.str("name")!!, v.str("type"), v["config"]?.jsonObject ?: JsonObject(emptyMap()))
                s.venues[venue.id] = venue
                venue.categories += v.list("categories")
                venue.products += v.list("products")
                venue.floorElements += v.list("floorElements")
                venue.customers += v.list("customers")
                venue.customerGroups += v.list("customerGroups")
                venue.cardTerminals += v.list("cardTerminals")
                v.list("tables").forEach {
                    venue.tables += TableRec(
                        it.str("id")!!, it.str("number")!!, it.int("capacity"), it.str("positionX")?.toDouble(),
                        it.str("positionY")?.toDouble(), it.str("shape"), it.int("rotation"), it.str("status") ?: "AVAILABLE",
                        it.str("areaId"), it.str("areaName"),
                    )
                }
                v.list("printers").forEach {
                    venue.printers += PrinterRec(
                        it.str("id")!!, it.str("name")!!, it.str("connectionType") ?: "NETWORK", it.str("address"),
                        it.int("paperWidthMm") ?: 80, it.str("charset"), it.bool("active") ?: true, it.str("lastStatus"),
                    )
                }
                v.list("printStations").forEach {
                    venue.stations += StationRec(
                        it.str("id")!!, it.str("name")!!, it.str("printerId"), it.int("copies") ?: 1,
                        it.bool("isDefault") ?: false, it.int("displayOrder") ?: 0, it.bool("active") ?: true,
                    )
                }
                v["routing"]?.jsonObject?.let { r ->
                    r["categories"]?.jsonObject?.forEach { (k, st) -> venue.categoryRouting[k] = st.jsonPrimitive.content }
                    r["products"]?.jsonObject?.forEach { (k, st) -> venue.productRouting[k] = st.jsonPrimitive.content }
                }
                v.list("shifts").forEach {
                    venue.shifts += ShiftRec(
                        it.str("id")!!, venue.id, it.str("staffId"), ago(it), null, it.str("status") ?: "OPEN",
                        it.dec("startingCash") ?: BigDecimal.ZERO,
                    )
                }
                v.list("timeEntries").forEach { venue.timeEntries += TimeEntryRec(it.str("id")!!, it.str("staffId")!!, ago(it)) }
                v.list("orders").forEach {
                    val at = ago(it)
                    val order = OrderRec(
                        it.str("id")!!, venue.id, it.str("orderNumber")!!, it.str("type") ?: "TAKEOUT", it.str("source") ?: "POS",
                        it.str("status") ?: "PENDING", it.str("tableId"), it.int("covers"), it.str("staffId"), it.str("customerId"), at,
                    )
                    it.list("items").forEach { i ->
                        order.items += venue.itemFor(s.nextId("item"), i.str("productId")!!, i.dec("quantity") ?: BigDecimal.ONE, i.strings("modifierIds"))
                    }
                    it.str("paid")?.let { method -> order.payments += PaymentRec(s.nextId("pay"), method, order.total, BigDecimal.ZERO, at) }
                    venue.orders += order
                }
            }
            return s
        }
    }
}

class StaffAccount(
    val id: String,
    var email: String,
    var password: String,
    var pin: String?,
    var firstName: String?,
    var lastName: String?,
    var role: String,
    val venueIds: MutableList<String>,
) {
    val displayName: String get() = listOfNotNull(firstName, lastName).joinToString(" ")
}

class Session(val token: String, val staffId: String, val venueId: String?)

class VenueData(val id: String, var name: String, var type: String?, var config: JsonObject) {
    /** Billing answer of `/mobile/venues/{venueId}/plan`: every venue is on the lowest tier and none is exempt. */
    var plan: JsonObject = obj("tier" to "FREE", "exempt" to false)

    /** The loyalty routes answer 403 unless [plan] includes the program (Pro and up, or exempt). */
    fun requireLoyaltyInPlan() {
        if (plan.bool("exempt") != true && plan.str("tier") !in setOf("PRO", "PREMIUM")) throw StubError(403, "Lealtad no disponible en este plan")
    }

    /** The venue's loyalty config where the plan includes it and the venue has it on; else 403. */
    fun activeLoyalty(): JsonObject {
        requireLoyaltyInPlan()
        return (config["loyalty"] as? JsonObject)?.takeIf { it.bool("active") == true } ?: throw StubError(403, "Lealtad no disponible en este plan")
    }

    // Records kept in the shape the client decodes (Category, Product, FloorElementInfo, CrmCustomer, …).
    val categories = CopyOnWriteArrayList<JsonObject>()
    val products = CopyOnWriteArrayList<JsonObject>()
    val floorElements = CopyOnWriteArrayList<JsonObject>()
    val customers = CopyOnWriteArrayList<JsonObject>()
    val cardTerminals = CopyOnWriteArrayList<JsonObject>()
    /** CRM customer groups, discounts, coupons and loyalty movements (ClientesRoutes.kt). */
    val customerGroups = CopyOnWriteArrayList<JsonObject>()
    val discounts = CopyOnWriteArrayList<JsonObject>()
    val coupons = CopyOnWriteArrayList<JsonObject>()
    val loyaltyTransactions = CopyOnWriteArrayList<JsonObject>()
    /** Kitchen display tickets (rounds sent from tables and counter sales). */
    val kdsOrders = CopyOnWriteArrayList<KdsRec>()
    /** Time clock entries and stock counts (HorariosRoutes.kt). */
    val timeEntries = CopyOnWriteArrayList<TimeEntryRec>()
    val stockCounts = CopyOnWriteArrayList<StockCountRec>()

    val tables = CopyOnWriteArrayList<TableRec>()
    val orders = CopyOnWriteArrayList<OrderRec>()
    val shifts = CopyOnWriteArrayList<ShiftRec>()
    /** POS terminals registered to this venue (registerTerminal). */
    val terminals = CopyOnWriteArrayList<TerminalRec>()
    val printers = CopyOnWriteArrayList<PrinterRec>()
    val stations = CopyOnWriteArrayList<StationRec>()
    /** categoryId → print station id, and productId → print station id (overrides). */
    val categoryRouting = LinkedHashMap<String, String>()
    val productRouting = LinkedHashMap<String, String>()
    /** Bookings (class attendees too), class sessions and the waitlist (CitasRoutes.kt). */
    val reservations = CopyOnWriteArrayList<ReservationRec>()
    val classSessions = CopyOnWriteArrayList<ClassSessionRec>()
    val waitlist = CopyOnWriteArrayList<WaitlistRec>()

    fun product(id: String): JsonObject? = products.firstOrNull { it.str("id") == id }
    fun category(id: String): JsonObject? = categories.firstOrNull { it.str("id") == id }

    /** The open (unpaid, not closed) order seated at [tableId], if any. */
    fun openOrderAt(tableId: String): OrderRec? = orders.lastOrNull { it.tableId == tableId && it.isOpen }

    fun currentShift(): ShiftRec? = shifts.lastOrNull { it.status == "OPEN" }

    /** An order line for [productId]: its price plus the chosen modifiers' prices; 422 for unknown ids. */
    fun itemFor(id: String, productId: String, quantity: BigDecimal, modifierIds: List<String>): OrderItemRec {
        val p = product(productId) ?: throw StubError(422, "Producto desconocido: $productId")
        val options = p.list("modifierGroups").flatMap { (it["group"] as? JsonObject)?.list("modifiers").orEmpty() }
        val mods = modifierIds.map { mid ->
            val o = options.firstOrNull { it.str("id") == mid } ?: throw StubError(422, "Modificador desconocido: $mid")
            ModifierRec(mid, o.str("name") ?: "", o.dec("price") ?: BigDecimal.ZERO)
        }
        return OrderItemRec(id, productId, p.str("name") ?: "", quantity, p.dec("price") ?: BigDecimal.ZERO, mods)
    }
}

class TableRec(
    val id: String,
    var number: String,
    var capacity: Int?,
    var positionX: Double?,
    var positionY: Double?,
    var shape: String?,
    var rotation: Int?,
    /** Stored status (AVAILABLE, RESERVED, …); an open order at the table makes it OCCUPIED. */
    var status: String,
    var areaId: String?,
    var areaName: String?,
)

class OrderRec(
    val id: String,
    val venueId: String,
    var orderNumber: String,
    var type: String,
    var source: String,
    var status: String,
    var tableId: String?,
    var covers: Int?,
    var staffId: String?,
    var customerId: String?,
    val createdAt: Instant,
) {
    val items = CopyOnWriteArrayList<OrderItemRec>()
    val payments = CopyOnWriteArrayList<PaymentRec>()
    /** Bumped on every change of a table order's lines; writes carrying another version get 409. */
    var version: Int = 0
    /** Discount applied to the order (pesos), taken off the items' sum. */
    var discount: BigDecimal = BigDecimal.ZERO
    /** Lines paid one by one (split by product). */
    val paidItemIds = CopyOnWriteArrayList<String>()
    /** Customers attached to the order; the first is the primary one. */
    val customerIds = CopyOnWriteArrayList<String>()

    val total: BigDecimal get() = (items.fold(BigDecimal.ZERO) { a, i -> a + i.total } - discount).max(BigDecimal.ZERO)
    val paid: BigDecimal get() = payments.fold(BigDecimal.ZERO) { a, p -> a + p.amount }
    val amountLeft: BigDecimal get() = (total - paid).max(BigDecimal.ZERO)
    val paymentStatus: String
        get() = when {
            total.signum() > 0 && paid >= total -> "PAID"
            paid.signum() > 0 -> "PARTIAL"
            else -> "PENDING"
        }
    val isOpen: Boolean get() = status != "COMPLETED" && status != "CANCELLED" && paymentStatus != "PAID"
    /** Units for whole quantities; a line sold by weight counts once. */
    val itemCount: Int get() = items.sumOf { i -> if (i.quantity.stripTrailingZeros().scale() <= 0) i.quantity.toInt() else 1 }
}

class ModifierRec(val id: String, val name: String, val price: BigDecimal)

class OrderItemRec(
    val id: String,
    val productId: String,
    val name: String,
    val quantity: BigDecimal,
    val unitPrice: BigDecimal,
    val modifiers: List<ModifierRec>,
) {
    val total: BigDecimal
        get() = (unitPrice + modifiers.fold(BigDecimal.ZERO) { a, m -> a + m.price })
            .multiply(quantity).setScale(2, RoundingMode.HALF_UP)
}

class PaymentRec(val id: String, val method: String, val amount: BigDecimal, val tip: BigDecimal, val createdAt: Instant)

class ShiftRec(
    val id: String,
    val venueId: String,
    val staffId: String?,
    val startTime: Instant,
    var endTime: Instant?,
    var status: String,
    val startingCash: BigDecimal,
    var endingCash: BigDecimal? = null,
    var notes: String? = null,
)

class TerminalRec(val id: String, var name: String, val serialNumber: String, val registeredBy: String, val registeredAt: Instant)

class PrinterRec(
    val id: String,
    var name: String,
    var connectionType: String,
    var address: String?,
    var paperWidthMm: Int,
    var charset: String?,
    var active: Boolean,
    var lastStatus: String?,
)

class StationRec(
    val id: String,
    var name: String,
    var printerId: String?,
    var copies: Int,
    var isDefault: Boolean,
    var displayOrder: Int,
    var active: Boolean,
)

/** Server-style timestamp: ISO-8601 UTC with milliseconds. */
fun iso(t: Instant): String = t.truncatedTo(ChronoUnit.MILLIS).toString()
