/*
 * Calls a REST backend for a venue's printers, print stations, gateway, routing rules and print
 * configuration, and maps each outcome to ApiResult. Each endpoint method builds a URL from the
 * base and venue path and encodes its body with the class's Json or a hand-built payload function.
 * It then hands off to get or send, or, for the gateway, to its own request code. These attach the
 * bearer token, call HttpClient.send, and turn an IOException into NetworkError, a non-2xx status
 * into HttpError with the raw body, and an undecodable body into HttpError with an excerpt.
 * Successful payloads are unwrapped from Envelope.data.
 */
package com.ixnetra.pos.core.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.serialization.builtins.ListSerializer

/**
 * Used only for routing entries: with explicitNulls and encodeDefaults on, every property of an
 * entry is written, nulls and defaults included, unlike the class's json, which drops nulls.
 */
internal val jsonExplicitNulls = Json { ignoreUnknownKeys = true; explicitNulls = true; encodeDefaults = true }

/**
 * Hand-built so that only the fields set in the body are sent.
 */
internal fun updateStationPayload(body: UpdateStationBody): JsonObject = kotlinx.serialization.json.buildJsonObject {
    // A null printerId is sent as an explicit JSON null rather than left out.
    body.name?.let { put("name", it) }
    if (body.printerId != null) put("printerId", body.printerId) else put("printerId", kotlinx.serialization.json.JsonNull)
    // Fields other than printerId are left out when null; a body with only name "Bar" yields
    // {"name":"Bar","printerId":null}.
    body.copies?.let { put("copies", it) }
    body.isDefault?.let { put("isDefault", it) }
    body.active?.let { put("active", it) }
}

internal fun assignRoutingPayload(body: AssignRoutingBody): JsonObject = kotlinx.serialization.json.buildJsonObject {
    // Null categories/products lists are left out of the payload.
    body.categories?.let { putJsonArray("categories") { it.forEach { entry -> add(jsonExplicitNulls.encodeToJsonElement(RoutingAssignmentEntry.serializer(), entry)) } } }
    // An empty list is still written as an empty array, which differs from leaving the key out.
    body.products?.let { putJsonArray("products") { it.forEach { entry -> add(jsonExplicitNulls.encodeToJsonElement(RoutingAssignmentEntry.serializer(), entry)) } } }
}

/**
 * A blank or missing override falls back to a fixed default base URL.
 */
class HttpPrintStationsApi(
    baseOverride: String? = System.getenv("IXNETRA_BASE"),
) : PrintStationsApi {
    /**
     * Trailing slashes are trimmed because every URL builder appends "/…"; a base ending in "/"
     * would otherwise give a double slash.
     */
    private val base = (baseOverride?.takeIf { it.isNotBlank() } ?: "https://api.ixnetra.io/api/v1").trimEnd('/')

    /**
     * The 15-second limit covers connecting only; each request also gets the 20-second timeout set
     * in request().
     */
    private val http = HttpClient.newBuilder()
        .version(HttpClient.Version.HTTP_1_1)
        .connectTimeout(Duration.ofSeconds(15))
        .build()

    /**
     * With explicitNulls off, null properties are omitted from encoded bodies and missing nullable
     * fields decode as null; unknown keys in responses are ignored.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }

    // ── URL builders ─────────────────────────────────────────────────────
    private fun printStationsRoot(venueId: String) = "$base/dashboard/venues/$venueId/print-stations"
    /**
     * Printers and routing live under the station root, while print config uses a separate mobile
     * path.
     */
    private fun printersUrl(venueId: String) = "${printStationsRoot(venueId)}/printers"
    private fun routingUrl(venueId: String) = "${printStationsRoot(venueId)}/routing"
    private fun printConfigUrl(venueId: String) = "$base/mobile/venues/$venueId/print-config"

    // ── Printers ─────────────────────────────────────────────────────────
    override suspend fun listPrinters(venueId: String, token: String): ApiResult<List<PrinterDto>> =
        get(printersUrl(venueId), token) { json.decodeFromString(Envelope.serializer(ListSerializer(PrinterDto.serializer())), it).data }

    override suspend fun createPrinter(venueId: String, token: String, body: CreatePrinterBody): ApiResult<PrinterDto> =
        post(printersUrl(venueId), token, json.encodeToString(CreatePrinterBody.serializer(), body))
        { json.decodeFromString(Envelope.serializer(PrinterDto.serializer()), it).data }

    override suspend fun updatePrinter(venueId: String, token: String, printerId: String, body: UpdatePrinterBody): ApiResult<PrinterDto> =
        send("PUT", "${printersUrl(venueId)}/$printerId", token, json.encodeToString(UpdatePrinterBody.serializer(), body))
        { json.decodeFromString(Envelope.serializer(PrinterDto.serializer()), it).data }

    /**
     * The parser ignores the body and returns Unit, so any 2xx status yields Ok(Unit).
     */
    override suspend fun deletePrinter(venueId: String, token: String, printerId: String): ApiResult<Unit> =
        send("DELETE", "${printersUrl(venueId)}/$printerId", token, "") { Unit }

    // ── Stations ─────────────────────────────────────────────────────────
    override suspend fun listStations(venueId: String, token: String): ApiResult<List<PrintStationDto>> =
        get(printStationsRoot(venueId), token) { json.decodeFromString(Envelope.serializer(ListSerializer(PrintStationDto.serializer())), it).data }

    override suspend fun createStation(venueId: String, token: String, body: CreateStationBody): ApiResult<PrintStationDto> =
        post(printStationsRoot(venueId), token, json.encodeToString(CreateStationBody.serializer(), body))
        { json.decodeFromString(Envelope.serializer(PrintStationDto.serializer()), it).data }

    /**
     * Goes through updateStationPayload rather than json so that a null printerId reaches the
     * server as JSON null.
     */
    override suspend fun updateStation(venueId: String, token: String, stationId: String, body: UpdateStationBody): ApiResult<PrintStationDto> =
        send("PUT", "${printStationsRoot(venueId)}/$stationId", token, updateStationPayload(body).toString())
        { json.decodeFromString(Envelope.serializer(PrintStationDto.serializer()), it).data }

    override suspend fun deleteStation(venueId: String, token: String, stationId: String): ApiResult<Unit> =
        send("DELETE", "${printStationsRoot(venueId)}/$stationId", token, "") { Unit }

    // ── Gateway ──────────────────────────────────────────────────────────
    override suspend fun getGateway(venueId: String, token: String): ApiResult<GatewayDto?> {
        // Handled here instead of through get() because get() treats a null parse result as a
        // failure, whereas a null gateway must come back as Ok(null).
        val req = request("${printStationsRoot(venueId)}/gateway").header("Authorization", "Bearer $token").GET().build()
        val resp: HttpResponse<String> = try {
            http.send(req, HttpResponse.BodyHandlers.ofString())
        } catch (e: IOException) {
            return ApiResult.NetworkError(e.message ?: "Sin conexión")
        }
        val body = resp.body() ?: ""
        // A 404 or other non-2xx status returns HttpError with the full raw body, before any
        // decoding is tried.
        if (resp.statusCode() !in 200..299) return ApiResult.HttpError(resp.statusCode(), body)
        // Any successful decode (even a null payload) counts as Ok here
        return runCatching { json.decodeFromString(Envelope.serializer(GatewayDto.serializer()), body).data }
            .fold({ ApiResult.Ok(it) }, { ApiResult.HttpError(resp.statusCode(), "Respuesta inesperada: ${body.take(200)}") })
    }

    // ── Routing ──────────────────────────────────────────────────────────
    override suspend fun getRouting(venueId: String, token: String): ApiResult<RoutingDto> =
        get(routingUrl(venueId), token) { json.decodeFromString(Envelope.serializer(RoutingDto.serializer()), it).data }

    /**
     * Success depends only on the status code, because the parser ignores the response body.
     */
    override suspend fun assignRouting(venueId: String, token: String, body: AssignRoutingBody): ApiResult<Unit> =
        send("PUT", routingUrl(venueId), token, assignRoutingPayload(body).toString()) { Unit }

    /**
     * The items list is wrapped in PreviewRoutingRequestBody; the URL is the routing path plus
     * "/preview".
     */
    override suspend fun previewRouting(venueId: String, token: String, items: List<PreviewItemBody>): ApiResult<RoutingPreviewDto> =
        post("$base/dashboard/venues/$venueId/print-stations/routing/preview", token,
            json.encodeToString(PreviewRoutingRequestBody.serializer(), PreviewRoutingRequestBody(items)))
        { json.decodeFromString(Envelope.serializer(RoutingPreviewDto.serializer()), it).data }

    // ── Print config ─────────────────────────────────────────────────────
    override suspend fun getPrintConfig(venueId: String, token: String): ApiResult<PrintConfigDto> =
        get(printConfigUrl(venueId), token) { json.decodeFromString(Envelope.serializer(PrintConfigDto.serializer()), it).data }

    // ── Transport ────────────────────────────────────────────────────────
    private fun <T> get(url: String, token: String, parse: (String) -> T?): ApiResult<T> {
        // GET requests carry no Content-Type because they have no body.
        val req = request(url).header("Authorization", "Bearer $token").GET().build()
        val resp: HttpResponse<String> = try {
            http.send(req, HttpResponse.BodyHandlers.ofString())
        } catch (e: IOException) {
            // Only IOException becomes NetworkError; any other exception from send propagates to
            // the caller.
            return ApiResult.NetworkError(e.message ?: "Sin conexión")
        }
        // A null body is treated as an empty string, so the parse and error paths never see null.
        val body = resp.body() ?: ""
        if (resp.statusCode() !in 200..299) return ApiResult.HttpError(resp.statusCode(), body)
        // A failed or null parse is reported as an unexpected response
        val parsed = runCatching { parse(body) }.getOrNull()
            ?: return ApiResult.HttpError(resp.statusCode(), "Respuesta inesperada: ${body.take(200)}")
        // The parsed value is non-null here, because the elvis above returned early on null.
        return ApiResult.Ok(parsed)
    }

    /**
     * Routed through send so that POST also gets the JSON Content-Type header.
     */
    private fun <T> post(url: String, token: String, bodyJson: String, parse: (String) -> T?): ApiResult<T> =
        send("POST", url, token, bodyJson, parse)

    /**
     * Shared by POST, PUT and DELETE; DELETE callers pass "", so an empty body is sent with a JSON
     * Content-Type.
     */
    private fun <T> send(method: String, url: String, token: String, bodyJson: String, parse: (String) -> T?): ApiResult<T> {
        val req = request(url)
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json")
            .method(method, HttpRequest.BodyPublishers.ofString(bodyJson))
            .build()
        val resp: HttpResponse<String> = try {
            http.send(req, HttpResponse.BodyHandlers.ofString())
        } catch (e: IOException) {
            return ApiResult.NetworkError(e.message ?: "Sin conexión")
        }
        val body = resp.body() ?: ""
        // The status is checked before parsing, so a 500 with a valid-looking envelope is still an
        // HttpError.
        if (resp.statusCode() !in 200..299) return ApiResult.HttpError(resp.statusCode(), body)
        // A failed or null parse is reported as an unexpected response
        val parsed = runCatching { parse(body) }.getOrNull()
            ?: return ApiResult.HttpError(resp.statusCode(), "Respuesta inesperada: ${body.take(200)}")
        return ApiResult.Ok(parsed)
    }

    /**
     * Returns the unbuilt builder so callers can add headers and the method; no caller passes
     * timeoutSeconds, so every request uses 20 seconds.
     */
    private fun request(url: String, timeoutSeconds: Long = 20) = HttpRequest.newBuilder()
        .uri(URI.create(url))
        .header("ngrok-skip-browser-warning", "true")
        .timeout(Duration.ofSeconds(timeoutSeconds))
}
