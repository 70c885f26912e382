/*
 * Builds a LoadResults from the four venue fetches, started concurrently inside one coroutineScope
 * without switching the dispatcher.
 */
package com.ixnetra.pos.ui.impresion

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetches all four resources in parallel and awaits them in order.
 */
private suspend fun ImpresionState.loadResults(): LoadResults = coroutineScope {
    val printersDeferred = async { api.listPrinters(venueId, token) }
    val stationsDeferred = async { api.listStations(venueId, token) }
    val routingDeferred = async { api.getRouting(venueId, token) }
    val gatewayDeferred = async { api.getGateway(venueId, token) }

    // Awaiting in sequence only orders the reads, because all four requests are already running.
    val printers = printersDeferred.await()
    val stations = stationsDeferred.await()
    val routing = routingDeferred.await()
    val gateway = gatewayDeferred.await()
    LoadResults(printers, stations, routing, gateway)
}
