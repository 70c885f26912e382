/*
 * Implements IxnetraApi over java.net.http. Each endpoint method builds a URL from the base, a
 * venue-scoped mobile or dashboard prefix, path ids and an optional query, and encodes any body.
 * It then passes the request to one of four helpers. env takes Envelope.data, unit ignores the
 * reply, send applies a custom parse, and bare decodes the endpoint's own response type whatever
 * the status. All four go through exchange, which adds the headers and runs the blocking send on
 * the one shared client. The top-level payload builders write update bodies by hand so that
 * selected fields can be sent as JSON null.
 */
package com.ixnetra.pos.core.api

import com.ixnetra.pos.core.model.UpdateCouponBody
import com.ixnetra.pos.core.model.UpdateCustomerBody
import com.ixnetra.pos.core.model.UpdateDiscountBody
import com.ixnetra.pos.core.model.*

import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// Tolera campos desconocidos, omite nulls explícitos y codifica siempre los defaults.
val ixnetraPaymentJson: Json = Json {
    // Unknown response fields are skipped instead of failing the decode, so extra server fields do
    // not break any *Res or Envelope type decoded here.
    ignoreUnknownKeys = true
    // Lenient parsing also accepts unquoted string literals, and quoted booleans such as "true"
    // where a Boolean is expected.
    isLenient = true
    // With explicitNulls off, a null property is left out of encoded bodies, and a nullable field
    // missing from a response decodes as null. This is why enc can never send a JSON null, and why
    // the update payload builders below exist.
    explicitNulls = false
    // Properties still equal to their default are written anyway, so those keys always appear in
    // encoded bodies. A default of null is the exception, because explicitNulls = false removes
    // it.
    encodeDefaults = true
}

/**
 * `customerGroupId` se envía siempre (null explícito si no hay grupo); el resto de opcionales
 * de texto solo si tienen valor.
 */
fun updateCustomerPayload(body: UpdateCustomerBody): JsonObject = buildJsonObject {
    // Both branches write the key. A group id is sent as a string and no group is sent as JSON
    // null, so the PUT always states the group explicitly.
    if (body.customerGroupId != null) {
        put("customerGroupId", body.customerGroupId)
    } else {
        put("customerGroupId", JsonNull)
    }
    // Tags are always sent as an array, and an empty list becomes [] rather than a missing key.
    putJsonArray("tags") { body.tags.forEach { add(it) } }
    put("marketingConsent", body.marketingConsent)
    put("active", body.active)
    // Each optional text field is written only when it is non-null. A null leaves the key out, so
    // this payload cannot send JSON null for these fields. Example: firstName "x" and phone null
    // give "firstName":"x" and no "phone" key.
    body.firstName?.let { put("firstName", it) }
    body.lastName?.let { put("lastName", it) }
    body.phone?.let { put("phone", it) }
    body.email?.let { put("email", it) }
    body.birthDate?.let { put("birthDate", it) }
    body.gender?.let { put("gender", it) }
    body.notes?.let { put("notes", it) }
}

/** Los límites y fechas viajan siempre (null incluido); nombre, tipo, valor y alcance solo si tienen valor. */
fun updateDiscountPayload(body: UpdateDiscountBody): JsonObject = buildJsonObject {
    // Both target id lists always travel as JSON arrays, even when empty.
    putJsonArray("targetItemIds") { body.targetItemIds.forEach { add(it) } }
    putJsonArray("targetCategoryIds") { body.targetCategoryIds.forEach { add(it) } }
    put("requiresApproval", body.requiresApproval)
    put("active", body.active)
    // From here to maxUsesPerCustomer, values go through the nullable put overloads, which wrap
    // null as JsonNull. A null description, amount, date or use limit therefore appears as null
    // instead of being dropped.
    put("description", body.description)
    put("minPurchaseAmount", body.minPurchaseAmount)
    put("maxDiscountAmount", body.maxDiscountAmount)
    put("validFrom", body.validFrom)
    put("validUntil", body.validUntil)
    put("maxTotalUses", body.maxTotalUses)
    put("maxUsesPerCustomer", body.maxUsesPerCustomer)
    // Unlike the fields above, name, type, value and scope are left out entirely when they are
    // null.
    body.name?.let { put("name", it) }
    body.type?.let { put("type", it) }
    body.value?.let { put("value", it) }
    body.scope?.let { put("scope", it) }
}

/** Los límites y fechas viajan siempre (null incluido); el código solo si tiene valor. */
fun updateCouponPayload(body: UpdateCouponBody): JsonObject = buildJsonObject {
    // active and the limits and dates below are always written; any null among them becomes JSON
    // null through the same nullable put overloads.
    put("active", body.active)
    put("maxUses", body.maxUses)
    put("maxUsesPerCustomer", body.maxUsesPerCustomer)
    put("minPurchaseAmount", body.minPurchaseAmount)
    put("validFrom", body.validFrom)
    put("validUntil", body.validUntil)
    // code is the only field left out when null. A null code means the PUT has no "code" key at
    // all.
    body.code?.let { put("code", it) }
}

/**
 * Cliente HTTP de [IxnetraApi] (java.net.http), con el mismo estilo que [HttpPrintStationsApi]:
 * base tomada de `IXNETRA_BASE` (o la de producción), `Authorization: Bearer` en cada llamada salvo
 * login, PIN y actualizaciones, y respuestas leídas de [Envelope] o del `*Res` de cada endpoint.
 * `dashboard` agrupa la administración del local; `mobile` lo que hace el dispositivo/TPV.
 */
class HttpIxnetraApi(
    baseOverride: String? = System.getenv("IXNETRA_BASE"),
) : IxnetraApi {
    /**
     * A null or blank override falls back to the built-in base. Trailing slashes are stripped so
     * the "$base/..." joins never produce "//". Example: an override ending in "/api/v1/" becomes
     * ".../api/v1".
     */
    private val base = (baseOverride?.takeIf { it.isNotBlank() } ?: "https://api.ixnetra.io/api/v1").trimEnd('/')

    /** Host de la base (sin esquema ni ruta); la base entera si no se puede leer. */
    override val displayHost: String = runCatching { URI(base).host }.getOrNull() ?: base

    /**
     * One client is built per instance and reused by every call. It forces HTTP/1.1 and caps only
     * connection setup at 15 s; the per-request limit is set in request.
     */
    private val http = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1)
        .connectTimeout(Duration.ofSeconds(15))
        .build()

    /** Cuerpos con sus defaults y sin nulls; respuestas tolerantes a campos desconocidos. */
    private val json = ixnetraPaymentJson

    // ── URL builders ─────────────────────────────────────────────────────
    private fun mobile(venueId: String) = "$base/mobile/venues/$venueId"
    /**
     * mobile and dash insert venueId into the path as given, without URL encoding. The same holds
     * for every id interpolated into paths below, unlike query values, which are encoded.
     */
    private fun dash(venueId: String) = "$base/dashboard/venues/$venueId"

    // ── Sesión y terminal ────────────────────────────────────────────────
    override suspend fun login(email: String, password: String): LoginRes =
        bare("POST", "$base/auth/login", null, enc(LoginReq(email, password))) { LoginRes(success = false, message = it) }

    /**
     * Goes through bare, so a non-2xx reply that decodes as PinLoginRes is returned unchanged.
     * Only network or decode failures produce PinLoginRes(message = ...). fields sends pin and
     * serialNumber as JSON strings.
     */
    override suspend fun pinLogin(venueId: String, pin: String, serialNumber: String): PinLoginRes =
        bare("POST", "${mobile(venueId)}/auth/pin", null, fields("pin" to pin, "serialNumber" to serialNumber)) { PinLoginRes(message = it) }

    /**
     * unit discards the response body, so any 2xx status counts as a registered terminal.
     */
    override suspend fun registerTerminal(venueId: String, token: String, name: String, serialNumber: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/terminals", token, fields("name" to name, "serialNumber" to serialNumber))

    /**
     * Unlike the ApiResult calls, failures are folded into a ProductsRes with success = false and
     * the message, so callers inspect the returned object itself.
     */
    override suspend fun products(venueId: String, token: String): ProductsRes =
        bare("GET", "${mobile(venueId)}/products", token, null) { ProductsRes(success = false, message = it) }

    // ── Órdenes y cobros ─────────────────────────────────────────────────
    override suspend fun createOrderRaw(venueId: String, token: String, bodyJson: String): ApiResult<CreatedOrderData> =
        send("POST", "${mobile(venueId)}/orders", token, bodyJson) { decode<CreateOrderRes>(it).createdOrder }

    /**
     * The payment is read from CashPayRes.payment. If that decodes as null, send reports HttpError
     * "Respuesta inesperada" even on a 2xx status.
     */
    override suspend fun payOrderCash(venueId: String, orderId: String, token: String, body: CashPayBody): ApiResult<PaidData> =
        send("POST", "${mobile(venueId)}/orders/$orderId/payments", token, enc(body)) { decode<CashPayRes>(it).payment }

    /**
     * The list comes from OnlineTerminalsRes.terminals, so an empty list is returned as Ok with no
     * terminals.
     */
    override suspend fun onlineTerminals(venueId: String, token: String): ApiResult<List<OnlineTerminal>> =
        send("GET", "${mobile(venueId)}/terminals/online", token) { decode<OnlineTerminalsRes>(it).terminals }

    /** Acepta [TerminalPayRes] en la raíz o dentro de `data`. */
    override suspend fun sendTerminalPayment(venueId: String, token: String, body: TerminalPayBody): ApiResult<TerminalPayRes> =
        send("POST", "${mobile(venueId)}/terminal-payments", token, enc(body)) { json.decodeFromJsonElement<TerminalPayRes>(dataOrRoot(it)) }

    /**
     * The request id goes in the path and terminalId in the JSON body, e.g. {"terminalId":"t1"}.
     */
    override suspend fun cancelTerminalPayment(venueId: String, token: String, terminalId: String, requestId: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/terminal-payments/$requestId/cancel", token, fields("terminalId" to terminalId))

    /** null si la consulta falla. */
    override suspend fun terminalPaymentStatus(venueId: String, token: String, requestId: String): TerminalPaymentStatusRes? =
        (send("GET", "${mobile(venueId)}/terminal-payments/$requestId", token) { decode<TerminalPaymentStatusRes>(it) } as? ApiResult.Ok<TerminalPaymentStatusRes>)?.value

    /**
     * Paging goes in the query. Example: page 2 with pageSize 50 gives
     * "/orders?page=2&pageSize=50". This reads the dashboard orders path, while createOrderRaw
     * posts to the mobile one.
     */
    override suspend fun listOrders(venueId: String, token: String, page: Int, pageSize: Int): ApiResult<OrdersListRes> =
        send("GET", "${dash(venueId)}/orders" + query("page" to page, "pageSize" to pageSize), token) { decode<OrdersListRes>(it) }

    /**
     * The detail comes from OrderDetailRes.value; a null value turns a 2xx reply into HttpError.
     */
    override suspend fun orderDetail(venueId: String, orderId: String, token: String): ApiResult<OrderDetail> =
        send("GET", "${dash(venueId)}/orders/$orderId", token) { decode<OrderDetailRes>(it).value }

    /**
     * env takes Envelope.data, so a reply without data becomes HttpError "Respuesta inesperada".
     */
    override suspend fun venueConfig(venueId: String, token: String): ApiResult<VenueConfig> = env("GET", "${mobile(venueId)}/config", token)

    override suspend fun venuePlan(venueId: String, token: String): ApiResult<VenuePlan> = env("GET", "${mobile(venueId)}/plan", token)

    /**
     * fields keeps Booleans as JSON booleans, so the PATCH body is {"active":true} or
     * {"active":false}, never a quoted string.
     */
    override suspend fun setProductActive(venueId: String, productId: String, active: Boolean, token: String): ApiResult<Unit> =
        unit("PATCH", "${dash(venueId)}/products/$productId", token, fields("active" to active))

    // ── Catálogo ─────────────────────────────────────────────────────────
    override suspend fun categories(venueId: String, token: String): ApiResult<List<MenuCategory>> =
        send("GET", "${dash(venueId)}/categories", token) { decode<CategoriesRes>(it).data }

    /**
     * The created category is read from the envelope's data. The body goes through enc, so
     * defaults are included and null properties are omitted.
     */
    override suspend fun createCategory(venueId: String, body: CreateCategoryBody, token: String): ApiResult<MenuCategory> =
        env("POST", "${dash(venueId)}/categories", token, enc(body))

    /**
     * Unlike the customer, discount and coupon updates, this body goes through enc, so null
     * properties are omitted rather than sent as null.
     */
    override suspend fun updateCategory(venueId: String, categoryId: String, body: UpdateCategoryBody, token: String): ApiResult<Unit> =
        unit("PUT", "${dash(venueId)}/categories/$categoryId", token, enc(body))

    /**
     * With no body, exchange sends an empty body publisher for the DELETE.
     */
    override suspend fun deleteCategory(venueId: String, categoryId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${dash(venueId)}/categories/$categoryId", token)

    override suspend fun createProduct(venueId: String, body: CreateProductBody, token: String): ApiResult<Product> =
        env("POST", "${dash(venueId)}/products", token, enc(body))

    override suspend fun updateProduct(venueId: String, productId: String, body: UpdateProductBody, token: String): ApiResult<Unit> =
        unit("PUT", "${dash(venueId)}/products/$productId", token, enc(body))

    override suspend fun deleteProduct(venueId: String, productId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${dash(venueId)}/products/$productId", token)

    // ── Conteos de inventario ────────────────────────────────────────────
    private fun stockCountsUrl(venueId: String) = "${dash(venueId)}/inventory/stock-counts"

    /**
     * Every stock count URL derives from stockCountsUrl, so changing that path moves list, create,
     * update and confirm together.
     */
    override suspend fun stockCounts(venueId: String, token: String): ApiResult<List<StockCount>> =
        send("GET", stockCountsUrl(venueId), token) { decode<StockCountsRes>(it).counts }

    /**
     * The new count is read from StockCountRes.count; a null count turns a 2xx reply into
     * HttpError.
     */
    override suspend fun createStockCount(venueId: String, token: String, body: CreateStockCountBody): ApiResult<StockCount> =
        send("POST", stockCountsUrl(venueId), token, enc(body)) { decode<StockCountRes>(it).count }

    /**
     * The body goes through enc, so null fields of UpdateStockCountBody are not sent at all.
     */
    override suspend fun updateStockCount(venueId: String, countId: String, token: String, body: UpdateStockCountBody): ApiResult<Unit> =
        unit("PUT", "${stockCountsUrl(venueId)}/$countId", token, enc(body))

    /**
     * Confirmation is a bodiless POST, and only the status code decides success.
     */
    override suspend fun confirmStockCount(venueId: String, countId: String, token: String): ApiResult<Unit> =
        unit("POST", "${stockCountsUrl(venueId)}/$countId/confirm", token)

    // ── Auto-actualización (sin token) ───────────────────────────────────
    override suspend fun checkUpdate(currentVersionCode: Int): ApiResult<UpdateCheckRes> =
        send("GET", "$base/updates/check" + query("versionCode" to currentVersionCode), null) { decode<UpdateCheckRes>(it) }

    /**
     * This and checkUpdate are the only ApiResult calls made with a null token, so both can run
     * without a session token.
     */
    override suspend fun fetchUpdateManifest(): ApiResult<UpdateInfo> = env("GET", "$base/updates/manifest", null)

    // ── Salón: mesas, plano y orden TPV ──────────────────────────────────
    override suspend fun listTables(venueId: String, token: String): ApiResult<List<TableInfo>> =
        send("GET", "${mobile(venueId)}/tables", token) { decode<TablesRes>(it).data }

    /**
     * Floor elements, like tables, are listed from the mobile path but created, changed and
     * deleted through the dashboard path.
     */
    override suspend fun listFloorElements(venueId: String, token: String): ApiResult<List<FloorElementInfo>> =
        send("GET", "${mobile(venueId)}/floor-elements", token) { decode<FloorElementsRes>(it).data }

    /**
     * The created element is read from FloorElementRes.data.
     */
    override suspend fun createFloorElement(venueId: String, token: String, body: CreateFloorElementBody): ApiResult<FloorElementInfo> =
        send("POST", "${dash(venueId)}/floor-elements", token, enc(body)) { decode<FloorElementRes>(it).data }

    override suspend fun updateFloorElement(venueId: String, elementId: String, token: String, body: UpdateFloorElementBody): ApiResult<Unit> =
        unit("PATCH", "${dash(venueId)}/floor-elements/$elementId", token, enc(body))

    override suspend fun deleteFloorElement(venueId: String, elementId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${dash(venueId)}/floor-elements/$elementId", token)

    /**
     * The assignment result comes from AssignTableRes.data; a null data turns a 2xx reply into
     * HttpError.
     */
    override suspend fun assignTable(venueId: String, token: String, body: AssignTableBody): ApiResult<AssignTableData> =
        send("POST", "${mobile(venueId)}/tables/assign", token, enc(body)) { decode<AssignTableRes>(it).data }

    override suspend fun clearTable(venueId: String, tableId: String, token: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/tables/$tableId/clear", token)

    override suspend fun createTable(venueId: String, token: String, body: CreateTableBody): ApiResult<TableInfo> =
        send("POST", "${dash(venueId)}/tables", token, enc(body)) { decode<TableRes>(it).data }

    /**
     * Position changes use their own /position PATCH sub-path, separate from the general PATCH in
     * updateTable.
     */
    override suspend fun updateTablePosition(venueId: String, tableId: String, token: String, body: UpdateTablePositionBody): ApiResult<Unit> =
        unit("PATCH", "${dash(venueId)}/tables/$tableId/position", token, enc(body))

    override suspend fun updateTable(venueId: String, tableId: String, token: String, body: UpdateTableBody): ApiResult<Unit> =
        unit("PATCH", "${dash(venueId)}/tables/$tableId", token, enc(body))

    override suspend fun deleteTable(venueId: String, tableId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${dash(venueId)}/tables/$tableId", token)

    /**
     * Base path for single-order operations under the mobile prefix. tpvOrder and the item,
     * discount, comp, coupon, customer and split-payment calls all build on it.
     */
    private fun orderUrl(venueId: String, orderId: String) = "${mobile(venueId)}/orders/$orderId"

    /**
     * Every call here that returns TpvOrder decodes it from TpvOrderRes.data, so the caller
     * receives the order as it stands after the change.
     */
    override suspend fun tpvOrder(venueId: String, orderId: String, token: String): ApiResult<TpvOrder> =
        send("GET", orderUrl(venueId, orderId), token) { decode<TpvOrderRes>(it).data }

    override suspend fun addOrderItems(venueId: String, orderId: String, token: String, body: AddItemsBody): ApiResult<TpvOrder> =
        send("POST", "${orderUrl(venueId, orderId)}/items", token, enc(body)) { decode<TpvOrderRes>(it).data }

    /**
     * The order version goes in the query, e.g. version 3 gives ".../items/<itemId>?version=3".
     * The DELETE itself carries no body.
     */
    override suspend fun deleteOrderItem(venueId: String, orderId: String, itemId: String, version: Int, token: String): ApiResult<TpvOrder> =
        send("DELETE", "${orderUrl(venueId, orderId)}/items/$itemId" + query("version" to version), token) { decode<TpvOrderRes>(it).data }

    /**
     * Voids return Unit, so no updated order is read from this reply.
     */
    override suspend fun voidOrderItems(venueId: String, orderId: String, token: String, body: VoidItemsBody): ApiResult<Unit> =
        unit("POST", "${orderUrl(venueId, orderId)}/items/void", token, enc(body))

    override suspend fun applyDiscount(venueId: String, orderId: String, token: String, body: ApplyDiscountBody): ApiResult<TpvOrder> =
        send("POST", "${orderUrl(venueId, orderId)}/discounts", token, enc(body)) { decode<TpvOrderRes>(it).data }

    /**
     * Venue-level refunds post to /refunds. issueItemRefund posts under a specific payment id and
     * reads IssueRefundData from the envelope.
     */
    override suspend fun recordRefund(venueId: String, token: String, body: RefundBody): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/refunds", token, enc(body))

    override suspend fun issueItemRefund(venueId: String, paymentId: String, token: String, body: IssueItemRefundBody): ApiResult<IssueRefundData> =
        env("POST", "${mobile(venueId)}/payments/$paymentId/refunds", token, enc(body))

    /**
     * Uses the same mobile orders/{id}/payments path as payOrderCash, but sends a
     * RecordPaymentBody and reads RecordPaymentRes.data.
     */
    override suspend fun recordSplitPayment(venueId: String, orderId: String, token: String, body: RecordPaymentBody): ApiResult<RecordPaymentResult> =
        send("POST", "${orderUrl(venueId, orderId)}/payments", token, enc(body)) { decode<RecordPaymentRes>(it).data }

    // ── KDS (cocina) ─────────────────────────────────────────────────────
    override suspend fun listKdsOrders(venueId: String, token: String): ApiResult<List<KdsOrderDto>> =
        send("GET", "${mobile(venueId)}/kds/orders", token) { decode<KdsListRes>(it).data }

    /**
     * Creating and listing share the kds/orders path; the POST returns the created KdsOrderDto.
     */
    override suspend fun createKdsOrder(venueId: String, token: String, body: CreateKdsBody): ApiResult<KdsOrderDto> =
        send("POST", "${mobile(venueId)}/kds/orders", token, enc(body)) { decode<KdsOrderRes>(it).data }

    /**
     * The status string is wrapped in UpdateKdsStatusBody before encoding, and the PATCH reply is
     * ignored.
     */
    override suspend fun updateKdsStatus(venueId: String, kdsOrderId: String, token: String, status: String): ApiResult<Unit> =
        unit("PATCH", "${mobile(venueId)}/kds/orders/$kdsOrderId/status", token, enc(UpdateKdsStatusBody(status)))

    /**
     * A bump is a bodiless POST on the KDS order id.
     */
    override suspend fun bumpKdsOrder(venueId: String, kdsOrderId: String, token: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/kds/orders/$kdsOrderId/bump", token)

    // ── Turno y caja ─────────────────────────────────────────────────────
    /** Ok(null) cuando no hay turno abierto. */
    override suspend fun currentShift(venueId: String, token: String): ApiResult<ShiftData?> =
        when (val r = send("GET", "${mobile(venueId)}/shifts/current", token) { decode<ShiftRes>(it) }) {
            is ApiResult.Ok -> ApiResult.Ok(r.value.value)
            is ApiResult.HttpError -> r
            is ApiResult.NetworkError -> r
        }

    /**
     * Here a null ShiftRes.value makes send return HttpError. currentShift instead keeps the whole
     * ShiftRes as its parse result, which turns a null value into Ok(null).
     */
    override suspend fun openShift(venueId: String, token: String, body: OpenShiftBody): ApiResult<ShiftData> =
        send("POST", "${mobile(venueId)}/shifts/open", token, enc(body)) { decode<ShiftRes>(it).value }

    /**
     * The shift id selects the shift in the path, and the closed shift is read from
     * ShiftRes.value.
     */
    override suspend fun closeShift(venueId: String, shiftId: String, token: String, body: CloseShiftBody): ApiResult<ShiftData> =
        send("POST", "${mobile(venueId)}/shifts/$shiftId/close", token, enc(body)) { decode<ShiftRes>(it).value }

    /**
     * query drops null filters. Example: page 1, pageSize 20 and all three filters null give
     * "/shifts?page=1&pageSize=20". Non-null times are URL-encoded, so ':' and '+' are escaped.
     */
    override suspend fun listShifts(venueId: String, token: String, page: Int, pageSize: Int, staffId: String?, startTime: String?, endTime: String?): ApiResult<ShiftsListRes> =
        send("GET", "${dash(venueId)}/shifts" + query("page" to page, "pageSize" to pageSize, "staffId" to staffId, "startTime" to startTime, "endTime" to endTime), token) { decode<ShiftsListRes>(it) }

    /** Lee `data` como booleano, o el primer campo booleano de `data` (o de la raíz, sin `success`). */
    override suspend fun cashDrawerHasOpenSession(venueId: String, token: String): ApiResult<Boolean> =
        send("GET", "${mobile(venueId)}/cash-drawer/session", token) { s ->
            val root = json.parseToJsonElement(s).jsonObject
            // A null parse result becomes HttpError. "data": null is a JsonNull, which is a
            // JsonPrimitive, so it takes the first branch and yields null. An object data gives
            // its first boolean field in order, e.g. {"data":{"id":"x","open":true}} gives true.
            // An array data makes jsonObject throw, and send turns that into HttpError.
            when (val d = root["data"]) {
                is JsonPrimitive -> d.booleanOrNull
                // Dropping success keeps it from being taken as the answer:
                // {"success":true,"open":false} gives false rather than true.
                null -> root.filterKeys { it != "success" }.values.firstNotNullOfOrNull { (it as? JsonPrimitive)?.booleanOrNull }
                else -> d.jsonObject.values.firstNotNullOfOrNull { (it as? JsonPrimitive)?.booleanOrNull }
            }
        }

    /**
     * Sends the starting amount and staff name in CashDrawerOpenBody; the reply body is ignored.
     */
    override suspend fun cashDrawerOpen(venueId: String, token: String, startingAmount: Double, staffName: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/cash-drawer/open", token, enc(CashDrawerOpenBody(startingAmount, staffName)))

    /**
     * Pay-in and pay-out share CashDrawerMoveBody and differ only in path. Its arguments are
     * amount, staffName, note, an order that differs from this method's parameters.
     */
    override suspend fun cashDrawerPayIn(venueId: String, token: String, amount: Double, note: String?, staffName: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/cash-drawer/pay-in", token, enc(CashDrawerMoveBody(amount, staffName, note)))

    override suspend fun cashDrawerPayOut(venueId: String, token: String, amount: Double, note: String?, staffName: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/cash-drawer/pay-out", token, enc(CashDrawerMoveBody(amount, staffName, note)))

    /**
     * When staffId, startTime and endTime are all null, query returns "", so the URL ends at
     * "/shifts/summary" with no '?'.
     */
    override suspend fun shiftsSummary(venueId: String, token: String, staffId: String?, startTime: String?, endTime: String?): ApiResult<ShiftSummaryData> =
        send("GET", "${dash(venueId)}/shifts/summary" + query("staffId" to staffId, "startTime" to startTime, "endTime" to endTime), token) { decode<ShiftSummaryRes>(it).data }

    // ── TPV: operaciones avanzadas ───────────────────────────────────────
    override suspend fun compOrder(venueId: String, orderId: String, token: String, body: CompItemsBody): ApiResult<TpvOrder> =
        send("POST", "${orderUrl(venueId, orderId)}/comp", token, enc(body)) { decode<TpvOrderRes>(it).data }

    /**
     * The payment id selects the receipt in the path, and fields sends the recipient as a JSON
     * string. sendReceiptWhatsApp below has the same shape with recipientPhone.
     */
    override suspend fun sendReceiptEmail(venueId: String, paymentId: String, token: String, recipientEmail: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/payments/$paymentId/receipt/email", token, fields("recipientEmail" to recipientEmail))

    override suspend fun sendReceiptWhatsApp(venueId: String, paymentId: String, token: String, recipientPhone: String): ApiResult<Unit> =
        unit("POST", "${mobile(venueId)}/payments/$paymentId/receipt/whatsapp", token, fields("recipientPhone" to recipientPhone))

    /**
     * Unlike applyDiscount, the coupon reply is discarded, so this call returns no updated order.
     */
    override suspend fun applyCoupon(venueId: String, orderId: String, token: String, couponCode: String): ApiResult<Unit> =
        unit("POST", "${orderUrl(venueId, orderId)}/coupons", token, enc(ApplyCouponBody(couponCode)))

    // ── Clientes de la orden ─────────────────────────────────────────────
    override suspend fun searchCustomers(venueId: String, token: String, phone: String?, email: String?, q: String?, limit: Int): ApiResult<List<Customer>> =
        send("GET", "${mobile(venueId)}/customers/search" + query("phone" to phone, "email" to email, "q" to q, "limit" to limit), token) { decode<CustomerSearchRes>(it).data }

    /**
     * Reuses CustomerSearchRes. limit is non-null, so it is always in the query, e.g. limit 10
     * gives "/customers/recent?limit=10".
     */
    override suspend fun recentCustomers(venueId: String, token: String, limit: Int): ApiResult<List<Customer>> =
        send("GET", "${mobile(venueId)}/customers/recent" + query("limit" to limit), token) { decode<CustomerSearchRes>(it).data }

    /**
     * The customer is read from CustomerRes.data; a null data turns a 2xx reply into HttpError.
     */
    override suspend fun getCustomer(venueId: String, customerId: String, token: String): ApiResult<Customer> =
        send("GET", "${mobile(venueId)}/customers/$customerId", token) { decode<CustomerRes>(it).data }

    /** El cliente principal va primero. */
    override suspend fun getOrderCustomers(venueId: String, orderId: String, token: String): ApiResult<List<Customer>> =
        send("GET", "${orderUrl(venueId, orderId)}/customers", token) {
            // sortedWith is stable, so primary rows move to the front and the rest keep the
            // server's order. Rows whose customer is null are dropped afterwards. Example: [A, B
            // primary, C primary with no customer] sorts to [B, C, A] and returns [B, A].
            decode<OrderCustomersRes>(it).data.sortedWith(OrderCustomerRowPrimaryComparator()).mapNotNull { row -> row.customer }
        }

    /**
     * The created customer comes back in CustomerRes.data, the same shape getCustomer reads.
     */
    override suspend fun quickCreateCustomer(venueId: String, token: String, body: QuickCreateCustomerBody): ApiResult<Customer> =
        send("POST", "${mobile(venueId)}/customers", token, enc(body)) { decode<CustomerRes>(it).data }

    /**
     * Adding sends the customer id in AddOrderCustomerBody, while removal below carries it in the
     * path instead.
     */
    override suspend fun addCustomerToOrder(venueId: String, orderId: String, token: String, customerId: String): ApiResult<Unit> =
        unit("POST", "${orderUrl(venueId, orderId)}/customers", token, enc(AddOrderCustomerBody(customerId)))

    /**
     * Removal is a bodiless DELETE on the order's customer sub-path.
     */
    override suspend fun removeCustomerFromOrder(venueId: String, orderId: String, customerId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${orderUrl(venueId, orderId)}/customers/$customerId", token)

    /**
     * The pay-later orders are read from PayLaterRes.data.
     */
    override suspend fun payLaterOrders(venueId: String, token: String): ApiResult<List<PayLaterOrder>> =
        send("GET", "${mobile(venueId)}/orders/pay-later", token) { decode<PayLaterRes>(it).data }

    // ── Lealtad ──────────────────────────────────────────────────────────
    private fun loyaltyUrl(venueId: String, customerId: String) = "${mobile(venueId)}/customers/$customerId/loyalty"

    /**
     * Loyalty configuration is venue-wide. The balance, redeem, adjust and transaction calls are
     * per customer, through loyaltyUrl.
     */
    override suspend fun loyaltyConfig(venueId: String, token: String): ApiResult<LoyaltyConfig> = env("GET", "${mobile(venueId)}/loyalty/config", token)

    /** Acepta el saldo en la raíz o dentro de `data`. */
    override suspend fun loyaltyBalance(venueId: String, customerId: String, token: String): ApiResult<Int> =
        send("GET", "${loyaltyUrl(venueId, customerId)}/balance", token) { json.decodeFromJsonElement<LoyaltyBalanceRes>(dataOrRoot(it)).balance }

    /**
     * Redeem and adjust both return their result from the envelope's data; a reply without data
     * becomes HttpError.
     */
    override suspend fun redeemPoints(venueId: String, customerId: String, token: String, body: RedeemPointsBody): ApiResult<RedeemResult> =
        env("POST", "${loyaltyUrl(venueId, customerId)}/redeem", token, enc(body))

    override suspend fun adjustLoyaltyPoints(venueId: String, customerId: String, token: String, body: AdjustPointsBody): ApiResult<AdjustPointsResult> =
        env("POST", "${loyaltyUrl(venueId, customerId)}/adjust", token, enc(body))

    /**
     * A null type leaves the filter out of the query, while page and pageSize are always sent.
     */
    override suspend fun loyaltyTransactions(venueId: String, customerId: String, token: String, page: Int, pageSize: Int, type: String?): ApiResult<LoyaltyTransactionsRes> =
        send("GET", "${loyaltyUrl(venueId, customerId)}/transactions" + query("page" to page, "pageSize" to pageSize, "type" to type), token) { decode<LoyaltyTransactionsRes>(it) }

    // ── Personal / checador ──────────────────────────────────────────────
    override suspend fun clockIn(venueId: String, token: String, body: ClockInBody): ApiResult<TimeEntry> =
        env("POST", "${mobile(venueId)}/time-entries/clock-in", token, enc(body))

    /**
     * Clock-in and clock-out are venue-scoped, and the entry is read from the envelope's data.
     */
    override suspend fun clockOut(venueId: String, token: String, body: ClockOutBody): ApiResult<TimeEntry> =
        env("POST", "${mobile(venueId)}/time-entries/clock-out", token, enc(body))

    /**
     * Breaks are addressed by time entry id under "$base/mobile/time-entries", with no venue
     * segment; the staff id travels in BreakBody.
     */
    override suspend fun startBreak(timeEntryId: String, token: String, staffId: String): ApiResult<TimeEntry> =
        env("POST", "$base/mobile/time-entries/$timeEntryId/break/start", token, enc(BreakBody(staffId)))

    override suspend fun endBreak(timeEntryId: String, token: String, staffId: String): ApiResult<TimeEntry> =
        env("POST", "$base/mobile/time-entries/$timeEntryId/break/end", token, enc(BreakBody(staffId)))

    /**
     * staffId and limit are both non-null, so both always appear in the query.
     */
    override suspend fun myTimeEntries(venueId: String, staffId: String, token: String, limit: Int): ApiResult<List<TimeEntry>> =
        send("GET", "${mobile(venueId)}/time-entries" + query("staffId" to staffId, "limit" to limit), token) { decode<TimeEntriesRes>(it).data }

    override suspend fun activeStaff(venueId: String, token: String): ApiResult<List<TimeEntry>> =
        send("GET", "${mobile(venueId)}/time-entries/active", token) { decode<TimeEntriesRes>(it).data }

    // ── Reservaciones y lista de espera ──────────────────────────────────
    private fun reservationsUrl(venueId: String) = "${dash(venueId)}/reservations"

    /**
     * Only non-null filters are sent. Example: just page 1 and pageSize 25 give
     * "/reservations?page=1&pageSize=25". Search text is URL-encoded, so a space becomes '+'.
     */
    override suspend fun listReservations(venueId: String, token: String, dateFrom: String?, dateTo: String?, status: String?, search: String?, page: Int, pageSize: Int): ApiResult<ReservationsRes> =
        send("GET", reservationsUrl(venueId) + query("dateFrom" to dateFrom, "dateTo" to dateTo, "status" to status, "search" to search, "page" to page, "pageSize" to pageSize), token) { decode<ReservationsRes>(it) }

    /**
     * durationMin is sent under the key "duration". Example: durationMin 90 with date "d" gives
     * "?date=d&duration=90", and a null partySize or productId is left out.
     */
    override suspend fun getAvailability(venueId: String, token: String, date: String, durationMin: Int?, partySize: Int?, productId: String?): ApiResult<List<AvailabilitySlot>> =
        send("GET", "${reservationsUrl(venueId)}/availability" + query("date" to date, "duration" to durationMin, "partySize" to partySize, "productId" to productId), token) { decode<AvailabilityRes>(it).slots }

    /**
     * The created reservation is read from the envelope's data.
     */
    override suspend fun createReservation(venueId: String, token: String, body: CreateReservationBody): ApiResult<Reservation> =
        env("POST", reservationsUrl(venueId), token, enc(body))

    /**
     * The state changes (confirm, check-in, no-show, cancel, complete) are bodiless POSTs on
     * "{id}/<action>". Each returns the updated Reservation from the envelope.
     */
    override suspend fun confirmReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation> =
        env("POST", "${reservationsUrl(venueId)}/$reservationId/confirm", token)

    override suspend fun checkInReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation> =
        env("POST", "${reservationsUrl(venueId)}/$reservationId/check-in", token)

    override suspend fun markReservationNoShow(venueId: String, reservationId: String, token: String): ApiResult<Reservation> =
        env("POST", "${reservationsUrl(venueId)}/$reservationId/no-show", token)

    override suspend fun cancelReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation> =
        env("POST", "${reservationsUrl(venueId)}/$reservationId/cancel", token)

    override suspend fun completeReservation(venueId: String, reservationId: String, token: String): ApiResult<Reservation> =
        env("POST", "${reservationsUrl(venueId)}/$reservationId/complete", token)

    /**
     * Rescheduling is the only one of these POSTs with a body, encoded through enc.
     */
    override suspend fun rescheduleReservation(venueId: String, reservationId: String, token: String, body: RescheduleBody): ApiResult<Reservation> =
        env("POST", "${reservationsUrl(venueId)}/$reservationId/reschedule", token, enc(body))

    /**
     * The PATCH goes through enc, so only the non-null properties of UpdateReservationBody are
     * sent.
     */
    override suspend fun updateReservation(venueId: String, reservationId: String, token: String, body: UpdateReservationBody): ApiResult<Reservation> =
        env("PATCH", "${reservationsUrl(venueId)}/$reservationId", token, enc(body))

    /**
     * The waitlist lives under the reservations path; the list is read from the envelope's data.
     */
    override suspend fun listWaitlist(venueId: String, token: String): ApiResult<List<WaitlistEntry>> =
        env("GET", "${reservationsUrl(venueId)}/waitlist", token)

    override suspend fun addToWaitlist(venueId: String, token: String, body: AddWaitlistBody): ApiResult<WaitlistEntry> =
        env("POST", "${reservationsUrl(venueId)}/waitlist", token, enc(body))

    /**
     * Removing an entry is a bodiless DELETE, and promoting it below returns only success.
     */
    override suspend fun removeWaitlist(venueId: String, entryId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${reservationsUrl(venueId)}/waitlist/$entryId", token)

    override suspend fun promoteWaitlist(venueId: String, entryId: String, token: String, body: PromoteWaitlistBody): ApiResult<Unit> =
        unit("POST", "${reservationsUrl(venueId)}/waitlist/$entryId/promote", token, enc(body))

    // ── Clases ───────────────────────────────────────────────────────────
    private fun classesUrl(venueId: String) = "${dash(venueId)}/class-sessions"

    /**
     * dateFrom and dateTo are non-null, so they are always in the query; productId appears only
     * when set.
     */
    override suspend fun listClassSessions(venueId: String, token: String, dateFrom: String, dateTo: String, productId: String?): ApiResult<List<ClassSession>> =
        env("GET", classesUrl(venueId) + query("dateFrom" to dateFrom, "dateTo" to dateTo, "productId" to productId), token)

    override suspend fun createClassSession(venueId: String, token: String, body: CreateClassSessionBody): ApiResult<ClassSession> =
        env("POST", classesUrl(venueId), token, enc(body))

    /**
     * The attendee result is read from the envelope. Removal uses the attendee's reservation id in
     * the path.
     */
    override suspend fun addClassAttendee(venueId: String, sessionId: String, token: String, body: AddAttendeeBody): ApiResult<AddAttendeeRes> =
        env("POST", "${classesUrl(venueId)}/$sessionId/attendees", token, enc(body))

    override suspend fun removeClassAttendee(venueId: String, sessionId: String, reservationId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${classesUrl(venueId)}/$sessionId/attendees/$reservationId", token)

    /**
     * Cancelling a session is a bodiless POST that returns Unit.
     */
    override suspend fun cancelClassSession(venueId: String, sessionId: String, token: String): ApiResult<Unit> =
        unit("POST", "${classesUrl(venueId)}/$sessionId/cancel", token)

    override suspend fun updateClassSession(venueId: String, sessionId: String, token: String, body: UpdateClassSessionBody): ApiResult<ClassSession> =
        env("PATCH", "${classesUrl(venueId)}/$sessionId", token, enc(body))

    /**
     * Bulk creation returns the created sessions as a list in the envelope's data.
     */
    override suspend fun createClassSessionsBulk(venueId: String, token: String, body: CreateClassBulkBody): ApiResult<List<ClassSession>> =
        env("POST", "${classesUrl(venueId)}/bulk", token, enc(body))

    // ── Inventario y reportes ────────────────────────────────────────────
    override suspend fun stockOverview(venueId: String, token: String, page: Int, pageSize: Int, search: String?, categoryId: String?, sortBy: String?): ApiResult<StockOverviewRes> =
        send("GET", "${dash(venueId)}/inventory/stock" + query("page" to page, "pageSize" to pageSize, "search" to search, "categoryId" to categoryId, "sortBy" to sortBy), token) { decode<StockOverviewRes>(it) }

    /**
     * All four report parameters are non-null, so each always appears in the query, in the order
     * startDate, endDate, reportType, groupBy.
     */
    override suspend fun salesSummary(venueId: String, startDate: String, endDate: String, reportType: String, groupBy: String, token: String): ApiResult<SalesSummaryData> =
        send("GET", "${dash(venueId)}/reports/sales-summary" + query("startDate" to startDate, "endDate" to endDate, "reportType" to reportType, "groupBy" to groupBy), token) {
            // The wire type is flattened into SalesSummaryData. A missing data gives null, which
            // send turns into HttpError.
            decode<Envelope<SalesSummaryDataWire>>(it).data?.flatten()
        }

    /**
     * The per-item report is read from SalesByItemRes.data.
     */
    override suspend fun salesByItem(venueId: String, startDate: String, endDate: String, groupBy: String, token: String): ApiResult<SalesByItemData> =
        send("GET", "${dash(venueId)}/reports/sales-by-item" + query("startDate" to startDate, "endDate" to endDate, "groupBy" to groupBy), token) { decode<SalesByItemRes>(it).data }

    // ── Clientes CRM ─────────────────────────────────────────────────────
    override suspend fun listCustomers(venueId: String, token: String, search: String?): ApiResult<List<CrmCustomer>> =
        env("GET", "${dash(venueId)}/customers" + query("search" to search), token)

    /** El detalle llega plano (cliente + órdenes) y se separa en [CustomerDetail]. */
    override suspend fun customerDetail(venueId: String, customerId: String, token: String): ApiResult<CustomerDetail> =
        send("GET", "${dash(venueId)}/customers/$customerId", token) {
            // run makes the wire object the scope, so the bare names below are CustomerDetailWire
            // properties. A null data skips the block, and send turns that into HttpError.
            decode<Envelope<CustomerDetailWire>>(it).data?.run {
                // CrmCustomer is built positionally. The arguments must follow its constructor
                // order, since swapping same-typed fields such as firstName and lastName would
                // still compile.
                CustomerDetail(
                    CrmCustomer(id, firstName, lastName, email, phone, loyaltyPoints, totalVisits, totalSpent, averageOrderValue,
                        lastVisitAt, birthDate, gender, customerGroupId, notes, tags, marketingConsent, active),
                    orders,
                )
            }
        }

    /**
     * The groups list is read from the envelope's data.
     */
    override suspend fun customerGroups(venueId: String, token: String): ApiResult<List<CrmCustomerGroup>> =
        env("GET", "${dash(venueId)}/customer-groups", token)

    override suspend fun createCustomer(venueId: String, body: CreateCustomerBody, token: String): ApiResult<CrmCustomer> =
        env("POST", "${dash(venueId)}/customers", token, enc(body))

    /**
     * The body comes from updateCustomerPayload rather than enc, so customerGroupId can be sent as
     * null; the discount and coupon updates below do the same.
     */
    override suspend fun updateCustomer(venueId: String, customerId: String, body: UpdateCustomerBody, token: String): ApiResult<Unit> =
        unit("PUT", "${dash(venueId)}/customers/$customerId", token, updateCustomerPayload(body).toString())

    override suspend fun deleteCustomer(venueId: String, customerId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${dash(venueId)}/customers/$customerId", token)

    // ── Descuentos y cupones ─────────────────────────────────────────────
    override suspend fun discounts(venueId: String, token: String): ApiResult<List<Discount>> =
        send("GET", "${dash(venueId)}/discounts", token) { decode<DiscountsEnvelope>(it).data }

    override suspend fun createDiscount(venueId: String, body: CreateDiscountBody, token: String): ApiResult<Discount> =
        env("POST", "${dash(venueId)}/discounts", token, enc(body))

    /**
     * updateDiscountPayload keeps the limits, dates and description as explicit null, which enc
     * would drop.
     */
    override suspend fun updateDiscount(venueId: String, discountId: String, body: UpdateDiscountBody, token: String): ApiResult<Unit> =
        unit("PUT", "${dash(venueId)}/discounts/$discountId", token, updateDiscountPayload(body).toString())

    override suspend fun deleteDiscount(venueId: String, discountId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${dash(venueId)}/discounts/$discountId", token)

    override suspend fun coupons(venueId: String, token: String): ApiResult<List<CouponCode>> =
        send("GET", "${dash(venueId)}/coupons", token) { decode<CouponsEnvelope>(it).data }

    override suspend fun createCoupon(venueId: String, body: CreateCouponBody, token: String): ApiResult<CouponCode> =
        env("POST", "${dash(venueId)}/coupons", token, enc(body))

    /**
     * updateCouponPayload keeps the limits and dates as explicit null, and adds code only when
     * set.
     */
    override suspend fun updateCoupon(venueId: String, couponId: String, body: UpdateCouponBody, token: String): ApiResult<Unit> =
        unit("PUT", "${dash(venueId)}/coupons/$couponId", token, updateCouponPayload(body).toString())

    override suspend fun deleteCoupon(venueId: String, couponId: String, token: String): ApiResult<Unit> =
        unit("DELETE", "${dash(venueId)}/coupons/$couponId", token)

    // ── Transport ────────────────────────────────────────────────────────
    private inline fun <reified T> decode(s: String): T = json.decodeFromString<T>(s)
    /**
     * Bodies are encoded with ixnetraPaymentJson, so defaults are included and null properties are
     * omitted.
     */
    private inline fun <reified T> enc(value: T): String = json.encodeToString(value)
    /** El objeto `data` de la respuesta si viene, si no la raíz. */
    private fun dataOrRoot(s: String): JsonObject = json.parseToJsonElement(s).jsonObject.let { root -> root["data"] as? JsonObject ?: root }
    /**
     * Booleans stay JSON booleans and every other value becomes a string through toString, e.g.
     * fields("active" to true, "n" to 5) gives {"active":true,"n":"5"}. With duplicate keys,
     * associate keeps the last pair.
     */
    private fun fields(vararg p: Pair<String, Any>): String =
        JsonObject(p.associate { (k, v) -> k to if (v is Boolean) JsonPrimitive(v) else JsonPrimitive(v.toString()) }).toString()

    /** `?k=v&…` con los valores no nulos, codificados; vacío si no queda ninguno. */
    private fun query(vararg p: Pair<String, Any?>): String = p.filter { it.second != null }
        .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), Charsets.UTF_8)}" }
        .let { if (it.isEmpty()) "" else "?$it" }

    /** Respuesta `Envelope<T>`: su `data`, o error si no viene. */
    private suspend inline fun <reified T> env(method: String, url: String, token: String?, bodyJson: String? = null): ApiResult<T> =
        send(method, url, token, bodyJson) { decode<Envelope<T>>(it).data }

    /**
     * The parse always yields Unit, never null, so any 2xx status succeeds whatever the body.
     * token is non-null here, so every unit call sends Authorization.
     */
    private suspend fun unit(method: String, url: String, token: String, bodyJson: String? = null): ApiResult<Unit> =
        send(method, url, token, bodyJson) { Unit }

    /**
     * Same mapping as HttpPrintStationsApi: IOException → NetworkError, non-2xx → HttpError with
     * the raw body, and a failed or null parse → HttpError "Respuesta inesperada".
     */
    private suspend fun <T> send(method: String, url: String, token: String?, bodyJson: String? = null, parse: (String) -> T?): ApiResult<T> {
        // Only IOException becomes NetworkError, and the client's timeout exceptions extend it.
        // Anything else thrown by exchange propagates out of send.
        val resp = try {
            exchange(method, url, token, bodyJson)
        } catch (e: IOException) {
            // An exception without a message gets the fallback text.
            return ApiResult.NetworkError(e.message ?: "Sin conexión")
        }
        // A missing body is treated as "", so the checks below always work on a string.
        val body = resp.body() ?: ""
        // A non-2xx reply is returned with its raw body unparsed, e.g. a 404 together with its
        // error text.
        if (resp.statusCode() !in 200..299) return ApiResult.HttpError(resp.statusCode(), body)
        // A decoding exception and a null parse result both become HttpError. It carries the 2xx
        // status and at most the first 200 characters of the body, so it has the same type as a
        // server error.
        val parsed = runCatching { parse(body) }.getOrNull()
            ?: return ApiResult.HttpError(resp.statusCode(), "Respuesta inesperada: ${body.take(200)}")
        return ApiResult.Ok(parsed)
    }

    /**
     * For the calls that return their `*Res` directly: the body is decoded whatever the status
     * (error replies carry `message`); a network failure or an unreadable body becomes [fail].
     */
    private suspend inline fun <reified T> bare(method: String, url: String, token: String?, bodyJson: String?, fail: (String) -> T): T {
        // As in send, only IOException is caught, and its message, or the fallback, goes to fail.
        val resp = try {
            exchange(method, url, token, bodyJson)
        } catch (e: IOException) {
            return fail(e.message ?: "Sin conexión")
        }
        // No status check: the body is decoded as T for any status. Only when decoding throws does
        // fail get the status text, e.g. an HTML page with 502 gives "Error del servidor (502)".
        return runCatching { decode<T>(resp.body() ?: "") }.getOrElse { fail("Error del servidor (${resp.statusCode()})") }
    }

    /** Sin token no va `Authorization`; sin cuerpo no va `Content-Type`. Corre en Dispatchers.IO. */
    private suspend fun exchange(method: String, url: String, token: String?, bodyJson: String?): HttpResponse<String> {
        // The headers below are added to the builder from request, alongside its fixed header and
        // timeout.
        val req = request(url)
        token?.let { req.header("Authorization", "Bearer $it") }
        bodyJson?.let { req.header("Content-Type", "application/json") }
        // Using method() lets PATCH, bodiless DELETE and bodiless POST share one path; with no
        // body, noBody is published.
        req.method(method, bodyJson?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        // http.send blocks the calling thread, so it runs on Dispatchers.IO while the suspending
        // caller waits for the response.
        return withContext(Dispatchers.IO) { http.send(req.build(), HttpResponse.BodyHandlers.ofString()) }
    }

    /**
     * timeoutSeconds is never passed in this class, so every request gets 20 s for its response,
     * separate from the client's 15 s connect limit. Every request also carries one fixed extra
     * header.
     */
    private fun request(url: String, timeoutSeconds: Long = 20) = HttpRequest.newBuilder()
        .uri(URI.create(url))
        .header("ngrok-skip-browser-warning", "true")
        .timeout(Duration.ofSeconds(timeoutSeconds))
}
