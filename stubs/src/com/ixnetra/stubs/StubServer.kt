/*
 * Stand-in for the Ixnetra server (the HTTP API under /api/v1 that IxnetraApi and PrintStationsApi
 * call). It is not the product's server: a small in-memory replacement for tests and local runs,
 * seeded from stubs/seed.json. Listens on 127.0.0.1 only.
 *
 * Start by hand:  mvn -q -B test-compile exec:java -Dexec.classpathScope=test \
 *                   -Dexec.mainClass=com.ixnetra.stubs.StubServerKt -Dexec.args="8080 [seed.json]"
 * In a test:      val server = StubServer(); server.start(); ... server.baseUrl ... server.stop()
 */
package com.ixnetra.stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the stand-in until the process is stopped. Arguments: [port (8080)] [seed file (stubs/seed.json)]. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8080
    val server = StubServer(args.getOrNull(1) ?: DEFAULT_SEED)
    // The app derives the socket.io URL from IXNETRA_BASE, so the API and the socket share one port.
    val live = LiveTableSocket.startFor(server.state)
    val bound = SameOriginFront(server.start(0), live.port).start(port)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop(); live.stop() })
    println("Servidor de pruebas Ixnetra en http://127.0.0.1:$bound$API_PREFIX")
    Thread.currentThread().join()
}

const val DEFAULT_SEED = "stubs/seed.json"
const val API_PREFIX = "/api/v1"

/**
 * The stand-in, started in-process by tests. [state] is the live in-memory data: tests read what
 * was recorded there (and may change it by code). [router] holds the endpoints; a route added later
 * for the same pattern answers before the earlier one.
 */
class StubServer(seedPath: String = DEFAULT_SEED) {
    val state: StubState = StubState.load(seedPath)
    val router = Router()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    init {
        router.startRoutes(state)
        router.printStationRoutes(state)
        router.cajaVentasRoutes(state)
        router.mesasRoutes(state)
        router.checkoutRoutes(state)
        router.horariosRoutes(state)
        router.citasRoutes(state)
        router.clientesRoutes(state)
    }

    /** Port bound by [start]; 0 before. */
    var port: Int = 0
        private set

    /** `http://127.0.0.1:<port>/api/v1`, the value for IXNETRA_BASE. */
    val baseUrl: String get() = "http://127.0.0.1:$port$API_PREFIX"

    /** Starts listening on 127.0.0.1:[port] (0 = any free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { handle(it) }
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        server.executor = pool
        server.start()
        http = server
        this.port = server.address.port
        return this.port
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestURI.rawPath
            if (!raw.startsWith(API_PREFIX)) throw StubError(404, "Ruta no encontrada")
            val path = raw.removePrefix(API_PREFIX).trimEnd('/')
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val query = parseQuery(ex.requestURI.rawQuery)
            // One call at a time against the state, so handlers need no locking of their own.
            synchronized(state) {
                val r = dispatch(ex.requestMethod, path, query, body, ex.requestHeaders)
                state.calls += RecordedCall(ex.requestMethod, path, query, body, r.status)
                r
            }
        } catch (e: StubError) {
            Reply(e.status, e.body ?: obj("success" to false, "message" to e.message))
        } catch (e: Exception) {
            Reply(500, obj("success" to false, "message" to (e.message ?: e.toString())))
        }
        val bytes = reply.body.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(method: String, path: String, query: Map<String, String>, body: String, headers: Headers): Reply = try {
        val (route, params) = router.find(method, path) ?: throw StubError(404, "Ruta no encontrada: $method $path")
        val call = Call(method, path, params, query, body, headers, state)
        if (route.auth) {
            val token = headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            call.session = token?.let { state.sessions[it] } ?: throw StubError(401, "Sesión no válida o expirada")
        }
        route.handler(call)
    } catch (e: StubError) {
        Reply(e.status, e.body ?: obj("success" to false, "message" to e.message))
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = it.substringAfter('=', "")
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
}

/** An answer: HTTP status and JSON body. */
class Reply(val status: Int, val body: JsonElement)

/** Ends a handler with [status] and `{success:false, message}` (or [body] when given). */
class StubError(val status: Int, message: String, val body: JsonElement? = null) : RuntimeException(message)

/** One request as recorded in [StubState.calls]. */
data class RecordedCall(val method: String, val path: String, val query: Map<String, String>, val body: String, val status: Int)

/** One request as a handler sees it. [params] are the `{name}` parts of the route's pattern. */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    val rawBody: String,
    val headers: Headers,
    val state: StubState,
) {
    /** Staff session of the Bearer token; set for routes that need one. */
    var session: Session? = null

    /** The body as a JSON object (empty when there is none); 400 when it is not JSON. */
    val body: JsonObject by lazy {
        if (rawBody.isBlank()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(rawBody).jsonObject }.getOrElse { throw StubError(400, "JSON inválido") }
    }

    fun param(name: String): String = params.getValue(name)

    /** The venue of `{venueId}`: 404 when unknown, 403 when the session's staff has no access to it. */
    fun venue(): VenueData {
        val v = state.venues[param("venueId")] ?: throw StubError(404, "Sucursal no encontrada")
        val staff = session?.let { state.staffById(it.staffId) }
        if (session != null && (staff == null || v.id !in staff.venueIds)) throw StubError(403, "Sin acceso a esta sucursal")
        return v
    }

    /** Staff of the session (routes with auth only). */
    fun staff(): StaffAccount = state.staffById(session!!.staffId) ?: throw StubError(401, "Sesión no válida o expirada")
}

class Route(val method: String, val pattern: String, val auth: Boolean, val handler: (Call) -> Reply) {
    val segments: List<String> = pattern.trim('/').split('/')
    val literals: Int = segments.count { !it.startsWith("{") }

    fun match(method: String, path: String): Map<String, String>? {
        if (method != this.method) return null
        val parts = path.trim('/').split('/')
        if (parts.size != segments.size) return null
        val params = HashMap<String, String>()
        for ((seg, part) in segments.zip(parts)) {
            if (seg.startsWith("{")) params[seg.trim('{', '}')] = URLDecoder.decode(part, Charsets.UTF_8)
            else if (seg != part) return null
        }
        return params
    }
}

/**
 * Method + path pattern (below /api/v1, e.g. `/mobile/venues/{venueId}/config`) → handler. The
 * pattern with the most literal parts wins; among equals, the one added last.
 */
class Router {
    val routes = mutableListOf<Route>()

    fun get(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) { routes += Route("GET", pattern, auth, handler) }
    fun post(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) { routes += Route("POST", pattern, auth, handler) }
    fun put(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) { routes += Route("PUT", pattern, auth, handler) }
    fun patch(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) { routes += Route("PATCH", pattern, auth, handler) }
    fun delete(pattern: String, auth: Boolean = true, handler: (Call) -> Reply) { routes += Route("DELETE", pattern, auth, handler) }

    fun find(method: String, path: String): Pair<Route, Map<String, String>>? =
        routes.withIndex()
            .mapNotNull { (i, r) -> r.match(method, path)?.let { Triple(i, r, it) } }
            .maxWithOrNull(compareBy({ it.second.literals }, { it.first }))
            ?.let { it.second to it.third }
}

// ── JSON helpers ────────────────────────────────────────────────────────────────────────────────

/** `{success:true, data}`: the client's Envelope. */
fun ok(data: Any?): Reply = Reply(200, obj("success" to true, "data" to data))

/** A bare JSON body (the `*Res` wrappers or objects decoded whole). */
fun bare(body: Any?, status: Int = 200): Reply = Reply(status, toJson(body))

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to toJson(it.second) })

/** Kotlin value → JSON: null, String, Number, Boolean, BigDecimal (as "0.00"), lists, maps, JSON. */
fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is BigDecimal -> JsonPrimitive(money(v))
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray(v.map { toJson(it) })
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
    else -> JsonPrimitive(v.toString())
}

/** Pesos as the server sends them: a decimal string with two places. */
fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
fun JsonObject.int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
fun JsonObject.dec(key: String): BigDecimal? = str(key)?.toBigDecimalOrNull()
fun JsonObject.bool(key: String): Boolean? = str(key)?.toBooleanStrictOrNull()
fun JsonObject.list(key: String): List<JsonObject> = (this[key] as? JsonArray)?.map { it.jsonObject }.orEmpty()
fun JsonObject.strings(key: String): List<String> = (this[key] as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty()
fun JsonObject.required(key: String): String =
    str(key)?.takeIf { it.isNotBlank() } ?: throw StubError(422, "Falta el campo $key")
