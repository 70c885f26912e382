/*
 * Declares the suspending remote operations for a venue's print setup: printers, stations, the
 * gateway, the full configuration, item routing and a routing preview. Every call is scoped by
 * venue id and access token and returns its outcome wrapped in ApiResult. getGateway's payload is
 * nullable, so a successful result may still carry no gateway.
 */
package com.ixnetra.pos.core.api

/**
 * Gestión de estaciones de impresión y enrutamiento por venue.
 */
interface PrintStationsApi {
    // ---- Impresoras ----
    suspend fun listPrinters(venueId: String, token: String): ApiResult<List<PrinterDto>>
    suspend fun createPrinter(
        venueId: String, token: String, body: CreatePrinterBody,
    ): ApiResult<PrinterDto>
    suspend fun updatePrinter(
        venueId: String, token: String, printerId: String, body: UpdatePrinterBody,
    ): ApiResult<PrinterDto>
    /**
     * Deletion returns Unit, so the ApiResult wrapper alone reports success or failure.
     */
    suspend fun deletePrinter(venueId: String, token: String, printerId: String): ApiResult<Unit>

    // ---- Estaciones ----
    suspend fun listStations(venueId: String, token: String): ApiResult<List<PrintStationDto>>
    suspend fun createStation(
        venueId: String, token: String, body: CreateStationBody,
    ): ApiResult<PrintStationDto>
    suspend fun updateStation(
        venueId: String, token: String, stationId: String, body: UpdateStationBody,
    ): ApiResult<PrintStationDto>
    suspend fun deleteStation(venueId: String, token: String, stationId: String): ApiResult<Unit>

    // ---- Gateway ----
    suspend fun getGateway(venueId: String, token: String): ApiResult<GatewayDto?>

    // ---- Configuración completa ----
    suspend fun getPrintConfig(venueId: String, token: String): ApiResult<PrintConfigDto>

    // ---- Enrutamiento ----
    suspend fun getRouting(venueId: String, token: String): ApiResult<RoutingDto>
    /**
     * Assignment returns Unit, so callers needing the updated routing have to call getRouting
     * again.
     */
    suspend fun assignRouting(
        venueId: String, token: String, body: AssignRoutingBody,
    ): ApiResult<Unit>

    // ---- Preview ----
    suspend fun previewRouting(
        venueId: String, token: String, items: List<PreviewItemBody>,
    ): ApiResult<RoutingPreviewDto>
}
