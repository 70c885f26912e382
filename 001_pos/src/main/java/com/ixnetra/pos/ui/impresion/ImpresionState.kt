/*
 * Holds the observable state of the point-of-sale print administration screen (printers, print
 * stations, routing, gateway) and runs its network calls against PrintStationsApi for one venue
 * and token. load fetches all four resources concurrently on the IO dispatcher, and only a printer
 * failure sets loadError. Each write validates its form input through ImpresionLogic and sets
 * dialogBusy around the IO call. On success it re-fetches the affected list from the server and
 * invalidates the venue's cached print config instead of patching local state. Failures land in
 * dialogError, which prefers the server's own message over a generic text with the HTTP code.
 */
package com.ixnetra.pos.ui.impresion

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.AssignRoutingBody
import com.ixnetra.pos.core.api.CreatePrinterBody
import com.ixnetra.pos.core.api.CreateStationBody
import com.ixnetra.pos.core.api.GatewayDto
import com.ixnetra.pos.core.api.PreviewItemBody
import com.ixnetra.pos.core.api.PrintStationDto
import com.ixnetra.pos.core.api.PrintStationsApi
import com.ixnetra.pos.core.api.PrinterDto
import com.ixnetra.pos.core.api.RoutingAssignmentEntry
import com.ixnetra.pos.core.api.RoutingDto
import com.ixnetra.pos.core.api.RoutingPreviewDto
import com.ixnetra.pos.core.api.UpdatePrinterBody
import com.ixnetra.pos.core.api.UpdateStationBody
import com.ixnetra.pos.core.printing.PrintConfigCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Ignoring unknown keys lets an error body with extra fields still decode, so only a missing or
 * malformed message falls back to the generic text.
 */
private val printerErrorJson = Json { ignoreUnknownKeys = true }

/**
 * Extracts the trimmed `message` field from a printer error response body,
 * or null when the body can't be parsed or the message is blank.
 */
private fun serverMessage(body: String): String? {
    // runCatching turns any decode failure into null instead of throwing out of the error path, so
    // a body like a plain HTML error page yields null and the caller shows its "(code)" fallback.
    val parsed = runCatching { printerErrorJson.decodeFromString<PrinterErrorBody>(body) }.getOrNull()
    val msg = parsed?.message
    // A whitespace-only message trims to blank and becomes null, so the caller's default text is
    // used in that case too.
    return msg?.trim()?.takeIf { it.isNotBlank() }
}


/**
 * Estado y orquestación de red de la administración de impresión desde el TPV. Una sola fuente de
 * verdad: cada mutación acepta y refresca la lista del servidor en vez de asumir el resultado.
 */
class ImpresionState(
    private val api: PrintStationsApi,
    private val venueId: String,
    private val token: String,
    // Caché de config de impresión del TPV: cada cambio del admin invalida la config cacheada del venue.
    private val printConfigCache: PrintConfigCache? = null,
) {
    /** Invalida la config de impresión cacheada del venue tras un cambio del admin. */
    private suspend fun invalidateCache() {
        // With no cache supplied (the null default), this does nothing.
        printConfigCache?.invalidate(venueId)
    }

    /**
     * Replaced as a whole list from server responses, never edited item by item.
     */
    var printers by mutableStateOf<List<PrinterDto>>(emptyList())
        private set

    var stations by mutableStateOf<List<PrintStationDto>>(emptyList())
        private set

    /**
     * Holds RoutingDto() defaults until load or reloadRouting gets a successful response.
     */
    var routing by mutableStateOf(RoutingDto())
        private set

    /**
     * Stays null until a getGateway call succeeds.
     */
    var gateway by mutableStateOf<GatewayDto?>(null)
        private set

    /**
     * Covers only load; write operations signal progress through dialogBusy instead.
     */
    var loading by mutableStateOf(false)
        private set

    /**
     * Cleared at the start of each load and set only from the printers result.
     */
    var loadError by mutableStateOf<String?>(null)
        private set

    /** Operación de escritura (guardar/eliminar) en curso. */
    var dialogBusy by mutableStateOf(false)
        private set

    /** Error de la última escritura fallida. */
    var dialogError by mutableStateOf<String?>(null)
        private set

    /**
     * Clears both dialog flags so a stale error or busy state from an earlier write does not show
     * in the next dialog.
     */
    fun resetDialog() {
        dialogBusy = false
        dialogError = null
    }

    /**
     * loading is cleared once all four results have arrived, before any of them is applied to
     * state.
     */
    suspend fun load() {
        loading = true
        loadError = null
        val res =
            withContext(Dispatchers.IO) {
                // The four async calls run concurrently, so the wait is about as long as the
                // slowest call rather than the sum of all four.
                coroutineScope {
                    val printersDeferred = async { api.listPrinters(venueId, token) }
                    val stationsDeferred = async { api.listStations(venueId, token) }
                    val routingDeferred = async { api.getRouting(venueId, token) }
                    val gatewayDeferred = async { api.getGateway(venueId, token) }
                    // Awaiting in sequence does not serialize the requests, because all four have
                    // already started.
                    LoadResults(
                        printers = printersDeferred.await(),
                        stations = stationsDeferred.await(),
                        routing = routingDeferred.await(),
                        gateway = gatewayDeferred.await(),
                    )
                }
            }
        loading = false
        // A failed printer fetch keeps the previous list and only sets the message; for example,
        // HTTP 503 gives "No se pudieron cargar las impresoras (503)".
        when (val p = res.printers) {
            is ApiResult.Ok -> printers = p.value
            is ApiResult.HttpError -> loadError = "No se pudieron cargar las impresoras (${p.code})"
            is ApiResult.NetworkError -> loadError = "Sin conexión"
        }
        // Estaciones, ruteo y gateway: si fallan se conserva el valor previo sin bloquear las impresoras.
        (res.stations as? ApiResult.Ok)?.let { stations = it.value }
        (res.routing as? ApiResult.Ok)?.let { routing = it.value }
        (res.gateway as? ApiResult.Ok)?.let { gateway = it.value }
    }

    /**
     * This is a silent refresh: a failed re-fetch leaves the old list in place, and the write that
     * triggered it still reports success.
     */
    private suspend fun reloadPrinters() {
        (withContext(Dispatchers.IO) { api.listPrinters(venueId, token) } as? ApiResult.Ok)?.value
            ?.let { printers = it }
    }

    private suspend fun reloadStations() {
        (withContext(Dispatchers.IO) { api.listStations(venueId, token) } as? ApiResult.Ok)?.value
            ?.let { stations = it }
    }

    suspend fun createPrinter(
        name: String,
        connectionType: String,
        address: String,
        paperWidthMm: Int,
    ): Boolean {
        // A validation message is stored as-is and the method returns before any request, with
        // dialogBusy left untouched.
        ImpresionLogic.validatePrinterForm(name, connectionType, address)?.let {
            dialogError = it; return false
        }
        // The previous error is cleared before the request, so a successful save leaves no stale
        // message.
        dialogError = null
        dialogBusy = true
        val ok =
            applyPrinterResult(
                withContext(Dispatchers.IO) {
                    // Name and address are trimmed only for the request body; validation received
                    // the raw strings.
                    api.createPrinter(venueId, token, CreatePrinterBody(name.trim(), connectionType, address.trim(), paperWidthMm))
                },
            )
        // Reset only after applyPrinterResult finishes the reload and cache invalidation, so the
        // dialog stays busy until the refreshed list is in place.
        dialogBusy = false
        return ok
    }

    suspend fun updatePrinter(
        printerId: String,
        name: String,
        connectionType: String,
        address: String,
        paperWidthMm: Int,
        active: Boolean,
    ): Boolean {
        ImpresionLogic.validatePrinterForm(name, connectionType, address)?.let {
            dialogError = it; return false
        }
        dialogError = null
        dialogBusy = true
        // Only name, connection type and address are validated; paper width and the active flag
        // are sent as given.
        val body = UpdatePrinterBody(name.trim(), connectionType, address.trim(), paperWidthMm, active)
        val ok =
            applyPrinterResult(
                withContext(Dispatchers.IO) {
                    api.updatePrinter(venueId, token, printerId, body)
                },
            )
        dialogBusy = false
        return ok
    }

    /** Elimina la impresora; si tiene éxito recarga la lista e invalida la caché. */
    suspend fun deletePrinter(printerId: String): Boolean {
        dialogError = null
        dialogBusy = true
        // There is no shared helper here, so each branch clears dialogBusy itself.
        return when (val r = withContext(Dispatchers.IO) { api.deletePrinter(venueId, token, printerId) }) {
            is ApiResult.Ok -> {
                // The list is reloaded before the cache is invalidated, and both happen before
                // dialogBusy is cleared.
                reloadPrinters(); invalidateCache()
                dialogBusy = false
                true
            }
            is ApiResult.HttpError -> {
                dialogError = serverMessage(r.body) ?: "No se pudo eliminar la impresora (${r.code})"
                dialogBusy = false
                false
            }
            is ApiResult.NetworkError -> {
                dialogError = "Sin conexión"
                dialogBusy = false
                false
            }
        }
    }

    /**
     * Shared by create and update, and leaves dialogBusy to the caller. For example, HTTP 409 with
     * message " Duplicate " gives "Duplicate", while a body that cannot be parsed gives "No se
     * pudo guardar la impresora (409)".
     */
    private suspend fun applyPrinterResult(res: ApiResult<PrinterDto>): Boolean =
        when (res) {
            is ApiResult.Ok -> {
                reloadPrinters(); invalidateCache(); true
            }
            is ApiResult.HttpError -> {
                dialogError = serverMessage(res.body) ?: "No se pudo guardar la impresora (${res.code})"; false
            }
            is ApiResult.NetworkError -> {
                dialogError = "Sin conexión"; false
            }
        }

    // ─── Estaciones ─────────────────────────────────────────────────────────────

    suspend fun createStation(
        name: String,
        printerId: String?,
        copies: Int,
        isDefault: Boolean,
    ): Boolean {
        // printerId is not validated and may go to the server as null.
        ImpresionLogic.validateStationForm(name, copies)?.let {
            dialogError = it; return false
        }
        dialogError = null
        dialogBusy = true
        val ok =
            applyStationResult(
                withContext(Dispatchers.IO) {
                    api.createStation(venueId, token, CreateStationBody(name.trim(), printerId, copies, isDefault))
                },
            )
        dialogBusy = false
        return ok
    }

    suspend fun updateStation(
        stationId: String,
        name: String,
        printerId: String?,
        copies: Int,
        isDefault: Boolean,
    ): Boolean {
        ImpresionLogic.validateStationForm(name, copies)?.let {
            dialogError = it; return false
        }
        dialogError = null
        dialogBusy = true
        val body = UpdateStationBody(name.trim(), printerId, copies, isDefault)
        val ok =
            applyStationResult(
                withContext(Dispatchers.IO) {
                    api.updateStation(venueId, token, stationId, body)
                },
            )
        dialogBusy = false
        return ok
    }

    /**
     * Mirrors deletePrinter, but refreshes the station list instead.
     */
    suspend fun deleteStation(stationId: String): Boolean {
        dialogError = null
        dialogBusy = true
        return when (val r = withContext(Dispatchers.IO) { api.deleteStation(venueId, token, stationId) }) {
            is ApiResult.Ok -> {
                reloadStations(); invalidateCache()
                dialogBusy = false
                true
            }
            is ApiResult.HttpError -> {
                dialogError = serverMessage(r.body) ?: "No se pudo eliminar la estación (${r.code})"
                dialogBusy = false
                false
            }
            is ApiResult.NetworkError -> {
                dialogError = "Sin conexión"; dialogBusy = false; false
            }
        }
    }

    /**
     * Follows the same contract as applyPrinterResult, with the station reload and the
     * station-specific fallback text.
     */
    private suspend fun applyStationResult(res: ApiResult<PrintStationDto>): Boolean =
        when (res) {
            is ApiResult.Ok -> {
                reloadStations(); invalidateCache(); true
            }
            is ApiResult.HttpError -> {
                dialogError = serverMessage(res.body) ?: "No se pudo guardar la estación (${res.code})"; false
            }
            is ApiResult.NetworkError -> {
                dialogError = "Sin conexión"; false
            }
        }

    // ─── Ruteo ──────────────────────────────────────────────────────────────────

    private suspend fun reloadRouting() {
        (withContext(Dispatchers.IO) { api.getRouting(venueId, token) } as? ApiResult.Ok)?.value?.let { routing = it }
    }

    /**
     * All changes go in one request, and an empty list is sent unchanged. On success routing is
     * re-read from the server rather than merged locally.
     */
    suspend fun assignRouting(changes: List<RoutingAssignmentEntry>): Boolean {
        dialogError = null
        dialogBusy = true
        return when (val r = withContext(Dispatchers.IO) { api.assignRouting(venueId, token, AssignRoutingBody(changes)) }) {
            is ApiResult.Ok -> {
                reloadRouting(); invalidateCache()
                dialogBusy = false
                true
            }
            is ApiResult.HttpError -> {
                dialogError = serverMessage(r.body) ?: "No se pudo guardar el ruteo (${r.code})"
                dialogBusy = false
                false
            }
            is ApiResult.NetworkError -> {
                dialogError = "Sin conexión"; dialogBusy = false; false
            }
        }
    }

    /** Simula el ruteo (preview "qué iría a dónde") o null si falla (error mostrado). */
    suspend fun previewRouting(items: List<PreviewItemBody>): RoutingPreviewDto? {
        // Only the dialog flags change here: the preview is returned rather than stored, and the
        // cache is not invalidated.
        dialogError = null
        dialogBusy = true
        val out =
            when (val r = withContext(Dispatchers.IO) { api.previewRouting(venueId, token, items) }) {
                is ApiResult.Ok -> r.value
                is ApiResult.HttpError -> {
                    dialogError = serverMessage(r.body) ?: "No se pudo simular el ruteo (${r.code})"; null
                }
                is ApiResult.NetworkError -> {
                    dialogError = "Sin conexión"; null
                }
            }
        // Reached from every branch because the when is an expression, so a single reset covers
        // success and both failures.
        dialogBusy = false
        return out
    }
}
