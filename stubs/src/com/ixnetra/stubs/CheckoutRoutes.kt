/*
 * Stand-in for the Ixnetra server's counter-sale endpoints: the catalogue and the product
 * availability toggle, counter orders (totals from items, modifiers and weights; custom amounts),
 * payments and the amount left, pay-later accounts, order customers (search, recent, quick
 * create), loyalty config and point redemption, receipts by email/WhatsApp (only recorded in
 * state.calls) and the card terminal. The card terminal is a plain stand-in device: listed online,
 * it approves a payment [StubState.terminalApproveMs] after it was sent (seen by the app's status polling)
 * and can be cancelled until then. Discounts, coupons (ClientesRoutes.kt keeps them) and attaching a customer to an order are in
 * MesasRoutes.kt. Paths below /api/v1; see StubServer.kt.
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant

/** One payment sent to the card terminal. */
class TerminalPaymentRec(
    val requestId: String,
    val terminalId: String,
    val orderId: String,
    val amount: BigDecimal,
    val tip: BigDecimal,
    val sentAt: Instant,
    var status: String = "PENDING",
    var paymentId: String? = null,
)

/** Customer as the app's Customer model reads it (numbers as numbers). */
fun customerJson(c: JsonObject): JsonObject = obj(
    "id" to c.str("id"), "firstName" to c.str("firstName"), "lastName" to c.str("lastName"),
    "email" to c.str("email"), "phone" to c.str("phone"), "loyaltyPoints" to (c.int("loyaltyPoints") ?: 0),
    "totalVisits" to (c.int("totalVisits") ?: 0), "totalSpent" to (c.dec("totalSpent") ?: BigDecimal.ZERO).toDouble(),
)

fun Router.checkoutRoutes(state: StubState) {
    // Idempotency keys already seen: order creation answers the same order again, a payment 409.
    val orderKeys = HashMap<String, String>()
    val paymentKeys = HashSet<String>()
    val terminalPayments = LinkedHashMap<String, TerminalPaymentRec>()

    fun order(c: Call, venue: VenueData) = venue.orders.firstOrNull { it.id == c.param("orderId") } ?: throw StubError(404, "Orden no encontrada")
    fun customer(venue: VenueData, id: String) = venue.customers.firstOrNull { it.str("id") == id } ?: throw StubError(404, "Cliente no encontrado")
    fun setCustomer(venue: VenueData, id: String, vararg fields: Pair<String, Any?>) {
        val i = venue.customers.indexOfFirst { it.str("id") == id }
        venue.customers[i] = JsonObject(venue.customers[i] + fields.associate { it.first to toJson(it.second) })
    }

    // Records a payment; a counter order (no table) paid in full is completed.
    fun pay(venue: VenueData, o: OrderRec, method: String, amount: BigDecimal, tip: BigDecimal): PaymentRec {
        val p = PaymentRec(state.nextId("pay"), method, amount, tip, Instant.now())
        o.payments += p
        if (o.tableId == null && o.paymentStatus == "PAID") o.status = "COMPLETED"
        return p
    }

    // The device answers on its own: a pending payment is approved once its delay has passed.
    fun settle(venue: VenueData, t: TerminalPaymentRec) {
        if (t.status != "PENDING" || Instant.now().isBefore(t.sentAt.plusMillis(state.terminalApproveMs))) return
        val o = venue.orders.firstOrNull { it.id == t.orderId }
        if (o == null || t.amount > o.amountLeft) { t.status = "DECLINED"; return }
        t.paymentId = pay(venue, o, "CREDIT_CARD", t.amount, t.tip).id
        t.status = "APPROVED"
    }

    // ── Catalogue ─────────────────────────────────────────────────────────────────────────────
    // ProductsRes {success, data: [Product]}; each product carries its category.
    get("/mobile/venues/{venueId}/products") { c ->
        val venue = c.venue()
        bare(obj("success" to true, "data" to venue.products.map { p ->
            JsonObject(p + ("category" to toJson(p.str("categoryId")?.let { venue.category(it) })))
        }))
    }

    patch("/dashboard/venues/{venueId}/products/{productId}") { c ->
        val venue = c.venue()
        val i = venue.products.indexOfFirst { it.str("id") == c.param("productId") }
        if (i < 0) throw StubError(404, "Producto no encontrado")
        val active = c.body.bool("active") ?: throw StubError(422, "Falta el campo active")
        venue.products[i] = JsonObject(venue.products[i] + ("active" to JsonPrimitive(active)))
        ok(null)
    }

    // ── Counter orders ────────────────────────────────────────────────────────────────────────
    // CreateOrderBody {items[{productId | name + unitPrice (cents), quantity, modifierIds, notes,
    // weightQuantity (kg)}], staffId, orderType, idempotencyKey}; the total comes from the lines.
    post("/mobile/venues/{venueId}/orders") { c ->
        val venue = c.venue()
        val key = c.body.str("idempotencyKey")
        val existing = key?.let { orderKeys[it] }?.let { id -> venue.orders.firstOrNull { it.id == id } }
        val o = existing ?: run {
            val items = c.body.list("items").ifEmpty { throw StubError(422, "La orden no tiene artículos") }
            val number = ((state.venues.values.flatMap { it.orders }.mapNotNull { it.orderNumber.toIntOrNull() }.maxOrNull() ?: 1000) + 1).toString()
            val rec = OrderRec(state.nextId("ord"), venue.id, number, c.body.str("orderType") ?: "TAKEOUT", c.body.str("source") ?: "POS",
                "PENDING", null, null, c.body.str("staffId") ?: c.staff().id, null, Instant.now())
            items.forEach { i ->
                val qty = i.dec("weightQuantity") ?: BigDecimal(i.int("quantity") ?: 1)
                if (qty.signum() <= 0) throw StubError(422, "Cantidad no válida")
                val productId = i.str("productId")
                rec.items += if (productId != null) venue.itemFor(state.nextId("item"), productId, qty, i.strings("modifierIds"))
                else OrderItemRec(state.nextId("item"), "", i.required("name"), qty, BigDecimal(i.int("unitPrice") ?: 0).movePointLeft(2), emptyList())
            }
            venue.orders += rec
            key?.let { orderKeys[it] = rec.id }
            rec
        }
        bare(obj("success" to true, "order" to obj("id" to o.id, "orderNumber" to o.orderNumber, "status" to o.status,
            "paymentStatus" to o.paymentStatus, "total" to o.total.toDouble())))
    }

    // Open accounts: unpaid counter orders with a customer on them.
    get("/mobile/venues/{venueId}/orders/pay-later") { c ->
        val venue = c.venue()
        bare(obj("success" to true, "data" to venue.orders.filter { it.isOpen && it.tableId == null && it.customerIds.isNotEmpty() }.map { o ->
            obj("id" to o.id, "orderNumber" to o.orderNumber, "total" to o.total, "amount_left" to o.amountLeft, "createdAt" to iso(o.createdAt),
                "orderCustomers" to o.customerIds.mapNotNull { id -> venue.customers.firstOrNull { it.str("id") == id } }.map { obj("customer" to customerJson(it)) })
        }))
    }

    // CashPayBody / RecordPaymentBody: amount and tip in cents. A FULLPAYMENT of 0 settles what is
    // left (nothing, once points paid it). The same idempotency key twice answers 409.
    post("/mobile/venues/{venueId}/orders/{orderId}/payments") { c ->
        val venue = c.venue()
        val o = order(c, venue)
        c.body.str("idempotencyKey")?.let { if (!paymentKeys.add(it)) throw StubError(409, "Pago ya registrado") }
        var amount = BigDecimal(c.body.int("amount") ?: 0).movePointLeft(2)
        if (amount.signum() == 0 && c.body.str("splitType") == "FULLPAYMENT") amount = o.amountLeft
        if (o.paymentStatus == "PAID" && amount.signum() > 0) throw StubError(409, "La orden ya está pagada")
        if (amount.signum() < 0 || amount > o.amountLeft) throw StubError(422, "Monto no válido")
        val ids = c.body.strings("paidProductsId")
        if (ids.any { it in o.paidItemIds }) throw StubError(409, "La línea ya está pagada")
        val p = pay(venue, o, c.body.str("method") ?: "CASH", amount, BigDecimal(c.body.int("tip") ?: 0).movePointLeft(2))
        if (amount.signum() == 0 && o.tableId == null) o.status = "COMPLETED"
        o.paidItemIds += ids
        LiveTableSocket.of(state)?.tableChanged(venue.id, o.tableId)
        bare(obj("success" to true,
            "payment" to obj("paymentId" to p.id, "orderId" to o.id, "orderNumber" to o.orderNumber, "amount" to c.body.int("amount"),
                "tipAmount" to c.body.int("tip"), "method" to p.method, "status" to "COMPLETED"),
            "data" to obj("id" to p.id, "orderNumber" to o.orderNumber)))
    }

    post("/mobile/venues/{venueId}/payments/{paymentId}/receipt/email") { c ->
        c.venue()
        if (c.body.str("recipientEmail")?.contains('@') != true) throw StubError(422, "Correo no válido")
        ok(null)
    }

    post("/mobile/venues/{venueId}/payments/{paymentId}/receipt/whatsapp") { c ->
        c.venue()
        if ((c.body.str("recipientPhone")?.count(Char::isDigit) ?: 0) < 10) throw StubError(422, "Teléfono no válido")
        ok(null)
    }

    // ── Card terminal ─────────────────────────────────────────────────────────────────────────
    get("/mobile/venues/{venueId}/terminals/online") { c ->
        val venue = c.venue()
        bare(obj("success" to true, "terminals" to venue.cardTerminals.filter { it.str("status") == "ONLINE" }.map { obj("id" to it.str("id"), "name" to it.str("name")) }))
    }

    // TerminalPayBody {terminalId, orderId, amount, tip} in pesos → {requestId}.
    post("/mobile/venues/{venueId}/terminal-payments") { c ->
        val venue = c.venue()
        val terminalId = c.body.required("terminalId")
        if (venue.cardTerminals.none { it.str("id") == terminalId && it.str("status") == "ONLINE" }) throw StubError(404, "Terminal no disponible")
        val o = venue.orders.firstOrNull { it.id == c.body.required("orderId") } ?: throw StubError(404, "Orden no encontrada")
        val amount = c.body.dec("amount") ?: throw StubError(422, "Falta el campo amount")
        if (amount.signum() <= 0 || amount > o.amountLeft) throw StubError(422, "Monto no válido")
        val t = TerminalPaymentRec(state.nextId("tp"), terminalId, o.id, amount, c.body.dec("tip") ?: BigDecimal.ZERO, Instant.now())
        terminalPayments[t.requestId] = t
        bare(obj("success" to true, "data" to obj("requestId" to t.requestId)))
    }

    get("/mobile/venues/{venueId}/terminal-payments/{requestId}") { c ->
        val venue = c.venue()
        val t = terminalPayments[c.param("requestId")] ?: throw StubError(404, "Cobro no encontrado")
        settle(venue, t)
        bare(obj("status" to t.status, "inProgress" to (t.status == "PENDING"), "paymentId" to t.paymentId))
    }

    post("/mobile/venues/{venueId}/terminal-payments/{requestId}/cancel") { c ->
        val venue = c.venue()
        val t = terminalPayments[c.param("requestId")] ?: throw StubError(404, "Cobro no encontrado")
        settle(venue, t)
        if (t.status != "PENDING") throw StubError(409, "El cobro ya terminó (${t.status})")
        t.status = "CANCELLED"
        ok(null)
    }

    // ── Customers on the sale ─────────────────────────────────────────────────────────────────
    // CustomerSearchRes {success, data, count}: q matches name or phone, phone/email exactly.
    get("/mobile/venues/{venueId}/customers/search") { c ->
        val venue = c.venue()
        val q = c.query["q"]?.trim()?.lowercase().orEmpty()
        val found = venue.customers.filter { cu ->
            val name = listOfNotNull(cu.str("firstName"), cu.str("lastName")).joinToString(" ").lowercase()
            (q.isEmpty() || q in name || q.filter(Char::isDigit).let { d -> d.isNotEmpty() && cu.str("phone")?.contains(d) == true }) &&
                (c.query["phone"]?.let { it == cu.str("phone") } ?: true) && (c.query["email"]?.let { it.equals(cu.str("email"), true) } ?: true)
        }.take(c.query["limit"]?.toIntOrNull() ?: 10)
        bare(obj("success" to true, "data" to found.map(::customerJson), "count" to found.size))
    }

    // The customers seen last on orders first, then the rest.
    get("/mobile/venues/{venueId}/customers/recent") { c ->
        val venue = c.venue()
        val order = venue.orders.sortedByDescending { it.createdAt }.flatMap { it.customerIds + listOfNotNull(it.customerId) }.distinct()
        val list = venue.customers.sortedBy { cu -> order.indexOf(cu.str("id")).let { if (it < 0) Int.MAX_VALUE else it } }
            .take(c.query["limit"]?.toIntOrNull() ?: 10)
        bare(obj("success" to true, "data" to list.map(::customerJson), "count" to list.size))
    }

    // QuickCreateCustomerBody: phone or email required (422); taken phone or email → 409.
    post("/mobile/venues/{venueId}/customers") { c ->
        val venue = c.venue()
        val phone = c.body.str("phone")?.takeIf { it.isNotBlank() }
        val email = c.body.str("email")?.takeIf { it.isNotBlank() }
        if (phone == null && email == null) throw StubError(422, "Se requiere teléfono o email")
        if (phone != null && phone.count(Char::isDigit) < 10) throw StubError(422, "Teléfono no válido")
        if (venue.customers.any { (phone != null && it.str("phone") == phone) || (email != null && it.str("email").equals(email, true)) }) {
            throw StubError(409, "Ya existe un cliente con ese teléfono o email")
        }
        val rec = obj("id" to state.nextId("cus"), "firstName" to c.body.str("firstName"), "lastName" to c.body.str("lastName"),
            "email" to email, "phone" to phone, "loyaltyPoints" to 0, "totalVisits" to 0, "totalSpent" to "0.00", "active" to true)
        venue.customers += rec
        bare(obj("success" to true, "data" to customerJson(rec)))
    }

    // ── Loyalty ───────────────────────────────────────────────────────────────────────────────
    // The venue config's `loyalty` {active, redemptionRate (pesos per point), minPointsRedeem, …}.
    get("/mobile/venues/{venueId}/loyalty/config") { c ->
        val venue = c.venue()
        venue.requireLoyaltyInPlan()
        ok(venue.config["loyalty"] ?: obj("active" to false))
    }

    // RedeemPointsBody {points, orderId}: the points' worth comes off the order as a discount.
    post("/mobile/venues/{venueId}/customers/{customerId}/loyalty/redeem") { c ->
        val venue = c.venue()
        val cfg = venue.activeLoyalty()
        val cust = customer(venue, c.param("customerId"))
        val o = venue.orders.firstOrNull { it.id == c.body.required("orderId") } ?: throw StubError(404, "Orden no encontrada")
        val points = c.body.int("points") ?: 0
        val balance = cust.int("loyaltyPoints") ?: 0
        if (points <= 0 || points < (cfg.int("minPointsRedeem") ?: 0)) throw StubError(422, "Puntos insuficientes para canjear")
        if (points > balance) throw StubError(422, "El cliente no tiene esos puntos")
        val worth = (cfg.dec("redemptionRate") ?: BigDecimal.ZERO).multiply(BigDecimal(points)).setScale(2, RoundingMode.HALF_UP)
        if (worth > o.amountLeft) throw StubError(422, "El canje excede lo pendiente")
        o.discount += worth
        setCustomer(venue, cust.str("id")!!, "loyaltyPoints" to balance - points)
        ok(obj("pointsRedeemed" to points, "discountAmount" to worth.toDouble(), "newBalance" to balance - points))
    }
}
