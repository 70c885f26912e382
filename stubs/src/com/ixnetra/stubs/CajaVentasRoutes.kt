/*
 * Stand-in for the Ixnetra server's cash and sales endpoints (Caja and Ventas tabs): opening and
 * closing shifts, the shift list and summary, cash drawer sessions with pay-ins and pay-outs, order
 * detail, refunds (whole payment or by item) and the sales reports. Every total is summed from the
 * orders, payments, movements and refunds recorded in the state. Paths below /api/v1; see
 * StubServer.kt.
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/** A cash drawer session: opened with a starting amount, closed when its shift closes. */
class DrawerSessionRec(val id: String, val startingAmount: BigDecimal, val staffName: String?, val openedAt: Instant, var closedAt: Instant? = null)

/** A pay-in (IN) or pay-out (OUT) of the drawer session [sessionId]. */
class CashMoveRec(val id: String, val sessionId: String, val type: String, val amount: BigDecimal, val note: String?, val staffName: String?, val at: Instant)

/** A refund of [amount] pesos from payment [paymentId]; [itemQty] holds order item id → units for refunds by item. */
class RefundRec(
    val id: String,
    val orderId: String,
    val paymentId: String,
    val amount: BigDecimal,
    val itemQty: Map<String, BigDecimal>,
    val reason: String,
    val staffId: String?,
    val at: Instant,
)

fun Router.cajaVentasRoutes(state: StubState) {
    // ── Shifts ─────────────────────────────────────────────────────────────────────────────────
    // OpenShiftBody {staffId, startingCash} → ShiftRes {success, shift}; 409 while one is open.
    post("/mobile/venues/{venueId}/shifts/open") { c ->
        val venue = c.venue()
        if (venue.currentShift() != null) throw StubError(409, "Ya hay un turno abierto")
        val cash = c.body.dec("startingCash") ?: throw StubError(422, "Falta el campo startingCash")
        if (cash.signum() < 0) throw StubError(422, "El fondo inicial no puede ser negativo")
        val shift = ShiftRec(state.nextId("shift"), venue.id, c.body.str("staffId") ?: c.staff().id, Instant.now(), null, "OPEN", cash)
        venue.shifts += shift
        bare(obj("success" to true, "shift" to shiftJson(venue, shift)))
    }

    // CloseShiftBody {cashDeclared, cardDeclared, …, notes} → the closed shift; its drawer session closes too.
    post("/mobile/venues/{venueId}/shifts/{shiftId}/close") { c ->
        val venue = c.venue()
        val shift = venue.shifts.firstOrNull { it.id == c.param("shiftId") } ?: throw StubError(404, "Turno no encontrado")
        if (shift.status != "OPEN") throw StubError(409, "El turno ya está cerrado")
        val declared = c.body.dec("cashDeclared") ?: throw StubError(422, "Falta el campo cashDeclared")
        if (declared.signum() < 0) throw StubError(422, "El efectivo declarado no puede ser negativo")
        val now = Instant.now()
        shift.endTime = now
        shift.status = "CLOSED"
        shift.endingCash = declared
        shift.notes = c.body.str("notes")
        state.openDrawer(venue)?.closedAt = now
        bare(obj("success" to true, "shift" to JsonObject(shiftJson(venue, shift) + ("cashDeclared" to toJson(declared)))))
    }

    // ShiftsListRes {success, data: [ShiftListItem], meta: ShiftPageMeta}, newest first.
    get("/dashboard/venues/{venueId}/shifts") { c ->
        val venue = c.venue()
        val from = c.query["startTime"]?.let { parseTime(it, endOfDay = false) }
        val to = c.query["endTime"]?.let { parseTime(it, endOfDay = true) }
        val staffId = c.query["staffId"]
        val page = (c.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (c.query["pageSize"]?.toIntOrNull() ?: 20).coerceAtLeast(1)
        val all = venue.shifts
            .filter { s -> (from == null || !s.startTime.isBefore(from)) && (to == null || !s.startTime.isAfter(to)) }
            .filter { staffId == null || it.staffId == staffId }
            .sortedByDescending { it.startTime }
        val pages = (all.size + size - 1) / size
        bare(obj(
            "success" to true,
            "data" to all.drop((page - 1) * size).take(size).map { s ->
                val staff = s.staffId?.let { state.staffById(it) }
                JsonObject(shiftJson(venue, s) + ("staff" to obj("id" to s.staffId, "firstName" to staff?.firstName, "lastName" to staff?.lastName)))
            },
            "meta" to obj(
                "totalCount" to all.size, "pageSize" to size, "currentPage" to page, "totalPages" to pages,
                "hasNextPage" to (page < pages), "hasPrevPage" to (page > 1),
            ),
        ))
    }

    // ShiftSummaryRes {success, data: ShiftSummaryData}: the payments recorded between startTime and endTime.
    get("/dashboard/venues/{venueId}/shifts/summary") { c ->
        val venue = c.venue()
        val from = c.query["startTime"]?.let { parseTime(it, endOfDay = false) }
        val to = c.query["endTime"]?.let { parseTime(it, endOfDay = true) }
        val staffId = c.query["staffId"]
        val paid = venue.orders.filter { staffId == null || it.staffId == staffId }
            .flatMap { o -> o.payments.map { o to it } }
            .filter { (_, p) -> (from == null || !p.createdAt.isBefore(from)) && (to == null || !p.createdAt.isAfter(to)) }
        val sales = paid.sumOf { it.second.amount }
        val tips = paid.sumOf { it.second.tip }
        val byStaff = paid.groupBy { it.first.staffId }
        bare(obj("success" to true, "data" to obj(
            "summary" to obj(
                "totalSales" to sales, "totalTips" to tips, "ordersCount" to paid.map { it.first.id }.distinct().size,
                "averageTipPercentage" to if (sales.signum() > 0) tips.multiply(BigDecimal(100)).divide(sales, 2, RoundingMode.HALF_UP) else BigDecimal.ZERO,
                "ratingsCount" to 0,
            ),
            "paymentMethods" to paid.groupBy { it.second.method }.map { (method, ps) ->
                val total = ps.sumOf { it.second.amount }
                obj("method" to method, "total" to total, "percentage" to percent(total, sales))
            },
            "waiterTips" to byStaff.filterKeys { it != null }.map { (id, ps) ->
                obj("staffId" to id, "name" to state.staffById(id!!)?.displayName, "amount" to ps.sumOf { it.second.tip }, "count" to ps.count { it.second.tip.signum() > 0 })
            },
            "staffSales" to byStaff.filterKeys { it != null }.map { (id, ps) ->
                obj("staffId" to id, "name" to state.staffById(id!!)?.displayName, "totalSales" to ps.sumOf { it.second.amount },
                    "totalOrders" to ps.map { it.first.id }.distinct().size, "totalTips" to ps.sumOf { it.second.tip })
            },
        )))
    }

    // ── Cash drawer ────────────────────────────────────────────────────────────────────────────
    get("/mobile/venues/{venueId}/cash-drawer/session") { c ->
        val venue = c.venue()
        val open = state.openDrawer(venue)
        ok(obj("hasOpenSession" to (open != null), "sessionId" to open?.id))
    }

    // CashDrawerOpenBody {startingAmount, staffName, deviceName}; 409 while a session is open.
    post("/mobile/venues/{venueId}/cash-drawer/open") { c ->
        val venue = c.venue()
        if (state.openDrawer(venue) != null) throw StubError(409, "La caja ya tiene una sesión abierta")
        val amount = c.body.dec("startingAmount") ?: throw StubError(422, "Falta el campo startingAmount")
        if (amount.signum() < 0) throw StubError(422, "El monto inicial no puede ser negativo")
        val s = DrawerSessionRec(state.nextId("drawer"), amount, c.body.str("staffName"), Instant.now())
        state.drawers.getOrPut(venue.id) { mutableListOf() } += s
        ok(obj("id" to s.id))
    }

    // CashDrawerMoveBody {amount, staffName, note}; 409 without an open session, 422 for amounts ≤ 0.
    for ((path, type) in listOf("pay-in" to "IN", "pay-out" to "OUT")) {
        post("/mobile/venues/{venueId}/cash-drawer/$path") { c ->
            val venue = c.venue()
            val session = state.openDrawer(venue) ?: throw StubError(409, "No hay una sesión de caja abierta")
            val amount = c.body.dec("amount") ?: throw StubError(422, "Falta el campo amount")
            if (amount.signum() <= 0) throw StubError(422, "El monto debe ser mayor a cero")
            if (type == "OUT" && amount > state.drawerCash(session)) throw StubError(422, "No hay suficiente efectivo en la caja")
            val m = CashMoveRec(state.nextId("move"), session.id, type, amount, c.body.str("note"), c.body.str("staffName"), Instant.now())
            state.cashMoves += m
            ok(obj("id" to m.id, "balance" to state.drawerCash(session)))
        }
    }

    // ── Orders ─────────────────────────────────────────────────────────────────────────────────
    // OrderDetailRes {success, data: OrderDetail}
    get("/dashboard/venues/{venueId}/orders/{orderId}") { c ->
        val venue = c.venue()
        val o = venue.orders.firstOrNull { it.id == c.param("orderId") } ?: throw StubError(404, "Orden no encontrada")
        val refunds = state.refunds.filter { it.orderId == o.id }
        bare(obj("success" to true, "data" to obj(
            "id" to o.id, "orderNumber" to o.orderNumber, "status" to o.status, "paymentStatus" to o.paymentStatus, "total" to o.total,
            "items" to o.items.map { i ->
                obj(
                    "id" to i.id, "productName" to i.name, "quantity" to wholeUnits(i.quantity), "total" to i.total,
                    "modifiers" to i.modifiers.map { obj("name" to it.name, "price" to it.price) },
                )
            },
            "payments" to o.payments.map { p ->
                val back = refunds.filter { it.paymentId == p.id }.sumOf { it.amount }
                val status = when { back.signum() == 0 -> "COMPLETED"; back >= p.amount -> "REFUNDED"; else -> "PARTIALLY_REFUNDED" }
                obj("id" to p.id, "amount" to p.amount, "tipAmount" to p.tip, "method" to p.method, "status" to status)
            },
        )))
    }

    // ── Refunds ────────────────────────────────────────────────────────────────────────────────
    // RefundBody {originalPaymentId, amount (centavos), reason, staffId, originalOrderId, …}
    post("/mobile/venues/{venueId}/refunds") { c ->
        val venue = c.venue()
        val (order, payment) = venue.payment(c.body.required("originalPaymentId"))
        val reason = c.body.required("reason")
        val amount = (c.body.dec("amount") ?: throw StubError(422, "Falta el campo amount")).movePointLeft(2)
        if (amount.signum() <= 0) throw StubError(422, "El monto debe ser mayor a cero")
        state.refund(order, payment, amount, emptyMap(), reason, c.body.str("staffId") ?: c.staff().id)
        bare(obj("success" to true))
    }

    // IssueItemRefundBody {items: [{orderItemId, quantity?}], restockItemIds, reason, note} → Envelope<IssueRefundData>.
    post("/mobile/venues/{venueId}/payments/{paymentId}/refunds") { c ->
        val venue = c.venue()
        val (order, payment) = venue.payment(c.param("paymentId"))
        val reason = c.body.required("reason")
        val wanted = c.body.list("items")
        if (wanted.isEmpty()) throw StubError(422, "Elige al menos un artículo")
        val before = state.refunds.filter { it.orderId == order.id }
        val qty = LinkedHashMap<String, BigDecimal>()
        var amount = BigDecimal.ZERO
        for (w in wanted) {
            val item = order.items.firstOrNull { it.id == w.str("orderItemId") } ?: throw StubError(422, "Artículo desconocido: ${w.str("orderItemId")}")
            val units = BigDecimal(wholeUnits(item.quantity))
            val q = w.dec("quantity") ?: units
            val done = before.sumOf { it.itemQty[item.id] ?: BigDecimal.ZERO }
            if (q.signum() <= 0 || q + done > units) throw StubError(422, "Cantidad a reembolsar mayor a la vendida: ${item.name}")
            qty[item.id] = q
            amount += item.total.multiply(q).divide(units, 2, RoundingMode.HALF_UP)
        }
        val r = state.refund(order, payment, amount, qty, reason, c.staff().id)
        ok(obj("id" to r.id, "status" to "COMPLETED", "amount" to r.amount))
    }

    // ── Reports ────────────────────────────────────────────────────────────────────────────────
    // Envelope<SalesSummaryDataWire>: summary, byPaymentMethod, byPeriod (grouped by groupBy: hour, day, week, month).
    get("/dashboard/venues/{venueId}/reports/sales-summary") { c ->
        val venue = c.venue()
        val (from, to) = reportRange(c)
        val sold = venue.soldBetween(from, to)
        val refunds = state.refunds.filter { r -> r.orderId in sold.map { it.id } }.sumOf { it.amount }
        val gross = sold.sumOf { o -> o.items.sumOf { it.total } }
        val discounts = sold.sumOf { it.discount }
        val net = gross - discounts - refunds
        val payments = sold.flatMap { it.payments }
        val collected = payments.sumOf { it.amount + it.tip }
        val count = sold.size
        val zone = ZoneId.systemDefault()
        val groupBy = c.query["groupBy"] ?: "day"
        val buckets = sold.groupBy { bucketOf(it.createdAt.atZone(zone).toLocalDateTime(), groupBy) }.toSortedMap()
        ok(obj(
            "summary" to obj(
                "grossSales" to gross, "netSales" to net, "refunds" to refunds, "discounts" to discounts,
                "averageTicket" to if (count > 0) net.divide(BigDecimal(count), 2, RoundingMode.HALF_UP) else BigDecimal.ZERO,
                "tips" to payments.sumOf { it.tip }, "taxes" to BigDecimal.ZERO, "platformFees" to BigDecimal.ZERO,
                "staffCommissions" to BigDecimal.ZERO, "totalCollected" to collected - refunds, "netProfit" to net, "transactionCount" to count,
            ),
            "byPaymentMethod" to payments.groupBy { it.method }.map { (method, ps) ->
                val amount = ps.sumOf { it.amount }
                obj("method" to method, "amount" to amount, "count" to ps.size, "percentage" to percent(amount, payments.sumOf { it.amount }).toDouble())
            },
            "byPeriod" to buckets.map { (key, orders) ->
                obj("period" to key, "periodLabel" to labelOf(key, groupBy), "metrics" to obj(
                    "grossSales" to orders.sumOf { o -> o.items.sumOf { it.total } }, "transactionCount" to orders.size,
                ))
            },
        ))
    }

    // SalesByItemRes {success, data: {items: [TopItem]}}: by product (groupBy=item) or by category.
    get("/dashboard/venues/{venueId}/reports/sales-by-item") { c ->
        val venue = c.venue()
        val (from, to) = reportRange(c)
        val lines = venue.soldBetween(from, to).flatMap { it.items }
        val byCategory = c.query["groupBy"] == "category"
        val groups = lines.groupBy { i ->
            val catId = venue.product(i.productId)?.str("categoryId")
            if (byCategory) catId ?: "" else i.productId
        }
        val items = groups.map { (key, ls) ->
            val catName = { id: String? -> id?.let { venue.category(it)?.str("name") } }
            obj(
                "productName" to if (byCategory) (catName(key) ?: "Sin categoría") else ls.first().name,
                "categoryName" to if (byCategory) null else catName(venue.product(key)?.str("categoryId")),
                "unitsSold" to ls.sumOf { it.quantity }.toDouble(),
                "grossSales" to ls.sumOf { it.total },
            )
        }.sortedByDescending { it.dec("grossSales") }
        bare(obj("success" to true, "data" to obj("items" to items)))
    }
}

// ── Helpers ──────────────────────────────────────────────────────────────────────────────────────

private fun StubState.openDrawer(venue: VenueData): DrawerSessionRec? = drawers[venue.id]?.lastOrNull { it.closedAt == null }

/** Cash in the drawer session: its starting amount plus pay-ins minus pay-outs. */
private fun StubState.drawerCash(s: DrawerSessionRec): BigDecimal =
    cashMoves.filter { it.sessionId == s.id }.fold(s.startingAmount) { a, m -> if (m.type == "IN") a + m.amount else a - m.amount }

/** The order and payment of [paymentId] in this venue; 404 when unknown. */
private fun VenueData.payment(paymentId: String): Pair<OrderRec, PaymentRec> =
    orders.firstNotNullOfOrNull { o -> o.payments.firstOrNull { it.id == paymentId }?.let { o to it } }
        ?: throw StubError(404, "Pago no encontrado")

/** Orders with at least one payment created between [from] and [to]. */
private fun VenueData.soldBetween(from: Instant?, to: Instant?): List<OrderRec> =
    orders.filter { o -> o.payments.isNotEmpty() && (from == null || !o.createdAt.isBefore(from)) && (to == null || !o.createdAt.isAfter(to)) }

/** Records a refund; 409 when the payment has nothing left to refund, 422 when [amount] exceeds what is left. */
private fun StubState.refund(order: OrderRec, payment: PaymentRec, amount: BigDecimal, qty: Map<String, BigDecimal>, reason: String, staffId: String?): RefundRec {
    val left = payment.amount - refunds.filter { it.paymentId == payment.id }.sumOf { it.amount }
    if (left.signum() <= 0) throw StubError(409, "El pago ya fue reembolsado")
    if (amount > left) throw StubError(422, "El reembolso excede lo que queda del pago (${money(left)})")
    val r = RefundRec(nextId("refund"), order.id, payment.id, amount.setScale(2, RoundingMode.HALF_UP), qty, reason, staffId, Instant.now())
    refunds += r
    if (refunds.filter { it.orderId == order.id }.sumOf { it.amount } >= order.paid) order.status = "REFUNDED"
    return r
}

/** Units of a line for the client's whole-number quantity: a line sold by weight counts once. */
private fun wholeUnits(q: BigDecimal): Int = if (q.stripTrailingZeros().scale() <= 0) q.toInt() else 1

private fun percent(part: BigDecimal, whole: BigDecimal): BigDecimal =
    if (whole.signum() > 0) part.multiply(BigDecimal(100)).divide(whole, 2, RoundingMode.HALF_UP) else BigDecimal.ZERO

/** An ISO instant or offset time, a local date-time, or a day (yyyy-MM-dd: its start, or its end with [endOfDay]); 400 otherwise. */
private fun parseTime(s: String, endOfDay: Boolean): Instant {
    val zone = ZoneId.systemDefault()
    return runCatching { Instant.parse(s) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(s).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(s).atZone(zone).toInstant() }.getOrNull()
        ?: runCatching { LocalDate.parse(s).let { d -> if (endOfDay) d.plusDays(1).atStartOfDay(zone).toInstant().minusMillis(1) else d.atStartOfDay(zone).toInstant() } }.getOrNull()
        ?: throw StubError(400, "Fecha inválida: $s")
}

private fun reportRange(c: Call): Pair<Instant, Instant> {
    val from = parseTime(c.query["startDate"] ?: throw StubError(422, "Falta startDate"), endOfDay = false)
    val to = parseTime(c.query["endDate"] ?: throw StubError(422, "Falta endDate"), endOfDay = true)
    if (to.isBefore(from)) throw StubError(422, "El fin del periodo es anterior a su inicio")
    return from to to
}

private fun bucketOf(t: LocalDateTime, groupBy: String): String = when (groupBy) {
    "hour" -> t.truncatedTo(ChronoUnit.HOURS).toString()
    "week" -> t.toLocalDate().with(TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY)).toString()
    "month" -> t.toLocalDate().withDayOfMonth(1).toString().take(7)
    else -> t.toLocalDate().toString()
}

private val DAY_LABEL = DateTimeFormatter.ofPattern("d MMM", java.util.Locale.forLanguageTag("es-MX"))

private fun labelOf(key: String, groupBy: String): String = when (groupBy) {
    "hour" -> key.substringAfter('T').take(5)
    "month" -> key
    else -> LocalDate.parse(key).format(DAY_LABEL)
}
