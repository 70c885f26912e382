/*
 * Stand-in for the Ixnetra server's back-office endpoints of the Clientes and Catálogo tabs: CRM
 * customers (search, detail with their orders, groups, create, edit, soft delete), loyalty point
 * adjustments and their history, categories and products (create, edit, delete), discounts and
 * coupons. Duplicates answer 409 and invalid bodies 422, as the app reads them. Paths below
 * /api/v1; see StubServer.kt. The counter's customer search and quick create are in
 * CheckoutRoutes.kt.
 */
package com.ixnetra.stubs

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.Normalizer
import java.time.Instant

fun Router.clientesRoutes(state: StubState) {
    val dash = "/dashboard/venues/{venueId}"

    fun MutableList<JsonObject>.byId(id: String, what: String): Int =
        indexOfFirst { it.str("id") == id }.takeIf { it >= 0 } ?: throw StubError(404, "$what no encontrado")
    // Keys present in the body replace the stored ones (an explicit null clears the field).
    fun MutableList<JsonObject>.merge(i: Int, body: JsonObject, keys: List<String>) {
        this[i] = JsonObject(this[i] + body.filterKeys { it in keys })
    }
    fun dup(list: List<JsonObject>, key: String, value: String?, exceptId: String?, msg: String) {
        if (value.isNullOrBlank()) return
        if (list.any { it.str("id") != exceptId && it.str("active") != "false" && it.str(key).equals(value.trim(), ignoreCase = true) }) throw StubError(409, msg)
    }

    // ── CRM customers ──────────────────────────────────────────────────────────────────────────
    val customerKeys = listOf("firstName", "lastName", "phone", "email", "birthDate", "gender", "customerGroupId", "notes", "tags", "marketingConsent", "active")

    fun checkCustomer(venue: VenueData, body: JsonObject, exceptId: String?) {
        body.str("email")?.let { if (it.isNotBlank() && !Regex("""^[^@\s]+@[^@\s]+\.[^@\s]+$""").matches(it.trim())) throw StubError(422, "Email no válido") }
        body.str("phone")?.let { if (it.isNotBlank() && it.count(Char::isDigit) < 10) throw StubError(422, "Teléfono no válido") }
        body.str("customerGroupId")?.let { g -> if (venue.customerGroups.none { it.str("id") == g }) throw StubError(422, "Grupo desconocido") }
        dup(venue.customers, "phone", body.str("phone"), exceptId, "Ya existe un cliente con ese teléfono")
        dup(venue.customers, "email", body.str("email"), exceptId, "Ya existe un cliente con ese email")
    }

    // Envelope<List<CrmCustomer>>: active customers whose name, phone or email contains `search`.
    get("$dash/customers") { c ->
        val q = c.query["search"]?.trim()?.lowercase().orEmpty()
        ok(c.venue().customers.filter { cu ->
            cu.str("active") != "false" && (q.isEmpty() ||
                listOfNotNull(cu.str("firstName"), cu.str("lastName")).joinToString(" ").lowercase().contains(q) ||
                cu.str("phone")?.contains(q) == true || cu.str("email")?.lowercase()?.contains(q) == true)
        })
    }

    // Envelope<CustomerDetailWire>: the customer flat, plus the orders that carry them.
    get("$dash/customers/{customerId}") { c ->
        val venue = c.venue()
        val cu = venue.customers[venue.customers.byId(c.param("customerId"), "Cliente")]
        val id = cu.str("id")
        val orders = venue.orders.filter { it.customerId == id || id in it.customerIds }.sortedByDescending { it.createdAt }
        val visits = cu.int("totalVisits") ?: 0
        val spent = cu.dec("totalSpent") ?: BigDecimal.ZERO
        ok(JsonObject(cu + mapOf(
            "averageOrderValue" to toJson(if (visits > 0) spent.divide(BigDecimal(visits), 2, RoundingMode.HALF_UP) else BigDecimal.ZERO),
            "orders" to toJson(orders.map { o ->
                obj("id" to o.id, "orderNumber" to o.orderNumber, "createdAt" to iso(o.createdAt), "total" to o.total,
                    "status" to if (o.status == "COMPLETED" || o.status == "CANCELLED") o.status else o.paymentStatus)
            }),
        )))
    }

    get("$dash/customer-groups") { c -> ok(c.venue().customerGroups) }

    // CreateCustomerBody: a name or a phone is required (422); a taken phone or email is 409.
    post("$dash/customers") { c ->
        val venue = c.venue()
        if (listOf("firstName", "lastName", "phone").all { c.body.str(it).isNullOrBlank() }) throw StubError(422, "Escribe un nombre o un teléfono")
        checkCustomer(venue, c.body, null)
        val rec = JsonObject(c.body.filterKeys { it in customerKeys } + mapOf(
            "id" to JsonPrimitive(state.nextId("cus")), "loyaltyPoints" to JsonPrimitive(0), "totalVisits" to JsonPrimitive(0),
            "totalSpent" to JsonPrimitive("0.00"), "active" to JsonPrimitive(true),
        ))
        venue.customers += rec
        ok(rec)
    }

    put("$dash/customers/{customerId}") { c ->
        val venue = c.venue()
        val i = venue.customers.byId(c.param("customerId"), "Cliente")
        checkCustomer(venue, c.body, c.param("customerId"))
        venue.customers.merge(i, c.body, customerKeys)
        ok(null)
    }

    // Soft delete: the customer turns inactive and leaves the list.
    delete("$dash/customers/{customerId}") { c ->
        val venue = c.venue()
        val i = venue.customers.byId(c.param("customerId"), "Cliente")
        venue.customers[i] = JsonObject(venue.customers[i] + ("active" to JsonPrimitive(false)))
        ok(null)
    }

    // ── Loyalty ────────────────────────────────────────────────────────────────────────────────
    // AdjustPointsBody {points, reason}: only where the plan includes loyalty and the venue has it on (403).
    post("/mobile/venues/{venueId}/customers/{customerId}/loyalty/adjust") { c ->
        val venue = c.venue()
        venue.activeLoyalty()
        val i = venue.customers.byId(c.param("customerId"), "Cliente")
        val points = c.body.int("points") ?: 0
        val reason = c.body.str("reason")?.trim().orEmpty()
        val balance = venue.customers[i].int("loyaltyPoints") ?: 0
        if (points == 0) throw StubError(422, "Los puntos no pueden ser 0")
        if (reason.length < 5) throw StubError(422, "La razón debe tener al menos 5 caracteres")
        if (balance + points < 0) throw StubError(422, "El saldo no puede quedar negativo")
        venue.customers[i] = JsonObject(venue.customers[i] + ("loyaltyPoints" to JsonPrimitive(balance + points)))
        val staff = c.staff()
        venue.loyaltyTransactions += obj(
            "id" to state.nextId("ltx"), "customerId" to c.param("customerId"), "type" to "ADJUST", "points" to points,
            "reason" to reason, "createdById" to staff.id, "createdAt" to iso(Instant.now()),
            "createdBy" to obj("id" to staff.id, "name" to staff.displayName),
        )
        ok(obj("newBalance" to balance + points))
    }

    // LoyaltyTransactionsRes {data, meta, currentBalance}, newest first.
    get("/mobile/venues/{venueId}/customers/{customerId}/loyalty/transactions") { c ->
        val venue = c.venue()
        venue.requireLoyaltyInPlan()
        val cu = venue.customers[venue.customers.byId(c.param("customerId"), "Cliente")]
        val type = c.query["type"]
        val all = venue.loyaltyTransactions.filter { it.str("customerId") == cu.str("id") && (type == null || it.str("type") == type) }.reversed()
        val size = c.query["pageSize"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val page = c.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pages = (all.size + size - 1) / size
        bare(obj(
            "data" to all.drop((page - 1) * size).take(size),
            "meta" to obj("totalCount" to all.size, "pageSize" to size, "currentPage" to page, "totalPages" to pages,
                "hasNextPage" to (page < pages), "hasPrevPage" to (page > 1)),
            "currentBalance" to (cu.int("loyaltyPoints") ?: 0),
        ))
    }

    // ── Categories ─────────────────────────────────────────────────────────────────────────────
    fun slug(name: String) = Normalizer.normalize(name.trim().lowercase(), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}"), "").replace(Regex("[^a-z0-9]+"), "-").trim('-')

    get("$dash/categories") { c -> bare(obj("success" to true, "data" to c.venue().categories)) }

    // CreateCategoryBody {name, description, color}: name required (422), unique (409).
    post("$dash/categories") { c ->
        val venue = c.venue()
        val name = c.body.required("name").trim()
        dup(venue.categories, "name", name, null, "Ya existe una categoría con ese nombre")
        val rec = obj("id" to state.nextId("cat"), "name" to name, "slug" to slug(name), "description" to c.body.str("description"),
            "color" to c.body.str("color"), "active" to true)
        venue.categories += rec
        ok(rec)
    }

    put("$dash/categories/{categoryId}") { c ->
        val venue = c.venue()
        val i = venue.categories.byId(c.param("categoryId"), "Categoría")
        val name = c.body.required("name").trim()
        dup(venue.categories, "name", name, c.param("categoryId"), "Ya existe una categoría con ese nombre")
        venue.categories[i] = JsonObject(venue.categories[i] + obj("name" to name, "description" to c.body.str("description"), "color" to c.body.str("color")))
        ok(null)
    }

    // The category leaves the catalogue; its products keep their categoryId until reassigned.
    delete("$dash/categories/{categoryId}") { c ->
        val venue = c.venue()
        venue.categories.removeAt(venue.categories.byId(c.param("categoryId"), "Categoría"))
        ok(null)
    }

    // ── Products ───────────────────────────────────────────────────────────────────────────────
    // Stored as the app's Product reads it: prices as "0.00" strings.
    fun productFields(venue: VenueData, b: JsonObject, exceptId: String?, categoryRequired: Boolean): Map<String, Any?> {
        val name = b.required("name").trim()
        val price = b.dec("price") ?: throw StubError(422, "Falta el campo price")
        if (price.signum() < 0) throw StubError(422, "El precio no puede ser negativo")
        val cat = b.str("categoryId")?.takeIf { it.isNotBlank() }
        if (cat == null && categoryRequired) throw StubError(422, "Falta la categoría")
        if (cat != null && venue.category(cat) == null) throw StubError(422, "Categoría desconocida")
        dup(venue.products, "sku", b.str("sku"), exceptId, "Ya existe un artículo con ese SKU")
        return mapOf(
            "name" to name, "price" to price, "description" to b.str("description"), "type" to (b.str("type") ?: "REGULAR"),
            "sku" to b.str("sku"), "gtin" to b.str("gtin"), "categoryId" to cat, "taxRate" to b.str("taxRate"),
            "trackInventory" to (b.bool("trackInventory") ?: false), "durationMinutes" to b.int("durationMinutes"),
            "soldByWeight" to (b.bool("soldByWeight") ?: false),
        )
    }

    // CreateProductBody: name and price required; the category may come later (follow-up PUT).
    post("$dash/products") { c ->
        val venue = c.venue()
        val f = productFields(venue, c.body, null, categoryRequired = false) +
            mapOf("id" to state.nextId("p"), "active" to true, "maxParticipants" to c.body.int("maxParticipants"))
        val rec = JsonObject(f.filterValues { it != null }.mapValues { toJson(it.value) })
        venue.products += rec
        ok(rec)
    }

    // UpdateProductBody: the full product, category required.
    put("$dash/products/{productId}") { c ->
        val venue = c.venue()
        val i = venue.products.byId(c.param("productId"), "Producto")
        val f = productFields(venue, c.body, c.param("productId"), categoryRequired = true) + mapOf(
            "active" to (c.body.bool("active") ?: true), "cost" to c.body.dec("cost"),
            "inventoryMethod" to c.body.str("inventoryMethod"), "unit" to c.body.str("unit"),
        )
        venue.products[i] = JsonObject(venue.products[i] + f.mapValues { toJson(it.value) })
        ok(null)
    }

    delete("$dash/products/{productId}") { c ->
        val venue = c.venue()
        venue.products.removeAt(venue.products.byId(c.param("productId"), "Producto"))
        ok(null)
    }

    // ── Discounts and coupons ──────────────────────────────────────────────────────────────────
    val discountKeys = listOf("name", "description", "type", "value", "scope", "targetItemIds", "targetCategoryIds", "minPurchaseAmount",
        "maxDiscountAmount", "validFrom", "validUntil", "maxTotalUses", "maxUsesPerCustomer", "requiresApproval", "active")

    fun checkDiscount(b: JsonObject) {
        b.required("name")
        val type = b.str("type")
        if (type !in setOf("PERCENTAGE", "FIXED_AMOUNT", "COMP")) throw StubError(422, "Tipo de descuento no válido")
        val value = b.dec("value") ?: BigDecimal.ZERO
        if (type != "COMP" && value.signum() <= 0) throw StubError(422, "El valor debe ser mayor a 0")
        if (type == "PERCENTAGE" && value > BigDecimal(100)) throw StubError(422, "El porcentaje no puede pasar de 100")
    }

    get("$dash/discounts") { c -> bare(obj("success" to true, "data" to c.venue().discounts)) }

    post("$dash/discounts") { c ->
        val venue = c.venue()
        checkDiscount(c.body)
        val rec = JsonObject(c.body.filterKeys { it in discountKeys } + ("id" to JsonPrimitive(state.nextId("dsc"))))
        venue.discounts += rec
        ok(rec)
    }

    put("$dash/discounts/{discountId}") { c ->
        val venue = c.venue()
        val i = venue.discounts.byId(c.param("discountId"), "Descuento")
        checkDiscount(c.body)
        venue.discounts.merge(i, c.body, discountKeys)
        ok(null)
    }

    // A discount that coupons still use cannot go (409).
    delete("$dash/discounts/{discountId}") { c ->
        val venue = c.venue()
        val i = venue.discounts.byId(c.param("discountId"), "Descuento")
        if (venue.coupons.any { it.str("discountId") == c.param("discountId") }) throw StubError(409, "Hay cupones que usan este descuento")
        venue.discounts.removeAt(i)
        ok(null)
    }

    val couponKeys = listOf("code", "maxUses", "maxUsesPerCustomer", "minPurchaseAmount", "validFrom", "validUntil", "active")

    // Codes: 3–30 letters, digits, - or _ (422), unique per venue (409).
    fun checkCoupon(venue: VenueData, b: JsonObject, exceptId: String?) {
        val code = b.required("code")
        if (!Regex("^[A-Za-z0-9_-]{3,30}$").matches(code)) throw StubError(422, "Código de cupón no válido")
        dup(venue.coupons, "code", code, exceptId, "Ya existe un cupón con ese código")
    }

    get("$dash/coupons") { c -> bare(obj("success" to true, "data" to c.venue().coupons)) }

    post("$dash/coupons") { c ->
        val venue = c.venue()
        checkCoupon(venue, c.body, null)
        val discountId = c.body.required("discountId")
        venue.discounts.byId(discountId, "Descuento")
        val rec = JsonObject(c.body.filterKeys { it in couponKeys } + mapOf(
            "id" to JsonPrimitive(state.nextId("cpn")), "discountId" to JsonPrimitive(discountId), "currentUses" to JsonPrimitive(0),
        ))
        venue.coupons += rec
        ok(rec)
    }

    put("$dash/coupons/{couponId}") { c ->
        val venue = c.venue()
        val i = venue.coupons.byId(c.param("couponId"), "Cupón")
        checkCoupon(venue, c.body, c.param("couponId"))
        venue.coupons.merge(i, c.body, couponKeys)
        ok(null)
    }

    delete("$dash/coupons/{couponId}") { c ->
        val venue = c.venue()
        venue.coupons.removeAt(venue.coupons.byId(c.param("couponId"), "Cupón"))
        ok(null)
    }
}
