/*
 * Splits comanda lines into per-station print groups using a PrintConfigDto, and decides whether a
 * venue prints this way at all. routeComanda resolves each line's station with resolveStationId.
 * It sends lines whose station cannot be reached over the network to a single unrouted group, then
 * merges identical items inside each group through addConsolidated. isRoutingMode and routeComanda
 * share the same network-printability test, isNetworkPrintable. The object holds no state; every
 * call builds its own lookup maps from the config.
 */
package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.api.PrintConfigDto
import com.ixnetra.pos.core.api.PrintConfigPrinterDto
import com.ixnetra.pos.core.api.PrintConfigStationDto

/**
 * Pure station-routing logic for comandas: resolves each line to a print station from a
 * PrintConfigDto and consolidates identical items per station.
 */
object ComandaRouting {

    /**
     * Label given to the group whose lines got no printable station.
     */
    private const val UNROUTED_LABEL = "SIN ESTACIÓN"

    /** Groups lines by kitchen station and consolidates identical items per group. */
    fun routeComanda(
        lines: List<RoutableComandaLine>,
        config: PrintConfigDto,
    ): List<StationComanda> {
        val stationsById = config.stations.associateBy { it.id }
        val printersById = config.printers.associateBy { it.id }

        // The null key collects unrouted lines; insertion order keeps groups and their items in
        // the order they first appear in the input.
        val buckets = LinkedHashMap<String?, LinkedHashMap<ConsolidationKey, ComandaLine>>()
        for (routable in lines) {
            // Lines with zero or negative quantity are dropped before routing, so they never reach
            // a group or a merged total.
            if (routable.comanda.quantity <= 0) continue
            val stationId = resolveStationId(routable, config, stationsById)
            // Only print to a station this POS can actually reach over the network.
            val printableStationId =
                stationId?.takeIf { isNetworkPrintable(stationsById.getValue(it), printersById) }
            // A station that exists and is active but lacks a reachable NETWORK printer yields
            // null here, so its lines land in the unrouted group.
            addConsolidated(buckets, printableStationId, routable.productId, routable.comanda)
        }

        return buckets.map { (bucketKey, bucketLines) ->
            val consolidated = bucketLines.values.toList()
            if (bucketKey == null) {
                StationComanda(
                    station = null,
                    printer = null,
                    lines = consolidated,
                    unrouted = true,
                    stationLabel = UNROUTED_LABEL,
                )
            } else {
                // A non-null key only comes from validStationId, which found it in stationsById,
                // so getValue finds the station.
                val station = stationsById.getValue(bucketKey)
                val printer = station.printerId?.let { printersById[it] }
                StationComanda(
                    station = station,
                    printer = printer,
                    lines = consolidated,
                    unrouted = false,
                    stationLabel = station.name,
                )
            }
        }
    }

    /**
     * A venue uses routing mode when the print gateway is disabled and at least one active station
     * is backed by an active NETWORK printer.
     */
    fun isRoutingMode(config: PrintConfigDto): Boolean {
        // A missing gateway counts as inactive.
        val gatewayActive = config.gateway?.active == true
        if (gatewayActive) return false
        val printersById = config.printers.associateBy { it.id }
        return config.stations.any { it.active && isNetworkPrintable(it, printersById) }
    }

    internal fun isNetworkPrintable(
        station: PrintConfigStationDto,
        printersById: Map<String, PrintConfigPrinterDto>,
    ): Boolean {
        val printerId = station.printerId ?: return false
        val printer = printersById[printerId] ?: return false
        // A station whose printer is active, has type "NETWORK" and has a blank address still
        // returns false.
        return printer.active && printer.connectionType == "NETWORK" && !printer.address.isNullOrBlank()
    }

    /**
     * Station resolution priority: product override > category routing > venue default >
     * null (fallback).
     */
    private fun resolveStationId(
        line: RoutableComandaLine,
        config: PrintConfigDto,
        stationsById: Map<String, PrintConfigStationDto>,
    ): String? {
        // A line with neither id skips the venue default and goes straight to the unrouted group.
        if (line.productId == null && line.categoryId == null) return null

        val productOverride = line.productId?.let { productId ->
            config.productOverrides.firstOrNull { it.productId == productId }?.printStationId
        }
        // An override naming an inactive or unknown station does not stop resolution; the category
        // routing is tried next.
        validStationId(productOverride, stationsById)?.let { return it }

        val categoryRouting = line.categoryId?.let { categoryId ->
            config.categoryRouting.firstOrNull { it.categoryId == categoryId }?.printStationId
        }
        validStationId(categoryRouting, stationsById)?.let { return it }

        return validStationId(config.defaultStationId, stationsById)
    }

    /** Returns the id only if it points at an *active* station; inactive/absent → null. */
    private fun validStationId(
        id: String?,
        stationsById: Map<String, PrintConfigStationDto>,
    ): String? {
        if (id == null) return null
        val station = stationsById[id] ?: return null
        return if (station.active) id else null
    }

    private fun addConsolidated(
        buckets: LinkedHashMap<String?, LinkedHashMap<ConsolidationKey, ComandaLine>>,
        bucketKey: String?,
        productId: String?,
        comanda: ComandaLine,
    ) {
        val bucketLines = buckets.getOrPut(bucketKey) { LinkedHashMap() }
        // Sorting makes ["b","a"] and ["a","b"] produce the same key, so those lines merge.
        val sortedModifiers = comanda.modifiers.sorted()
        val key = ConsolidationKey(
            identity = productId ?: "nm:${comanda.name}",
            name = comanda.name,
            modifiers = sortedModifiers,
            notes = comanda.notes,
        )
        // Example: lines with quantities 2 and 1 and the same product, name, modifiers and notes
        // become one line with quantity 3. The merged line keeps the first line's other fields.
        val existing = bucketLines[key]
        bucketLines[key] = if (existing == null) {
            comanda.copy(modifiers = sortedModifiers)
        } else {
            existing.copy(quantity = existing.quantity + comanda.quantity)
        }
    }

    /**
     * Name is part of the key, so one productId sent under two different names stays as two lines.
     * The "nm:" identity groups lines without a product id by name alone.
     */
    private data class ConsolidationKey(
        val identity: String,
        val name: String,
        val modifiers: List<String>,
        val notes: String?,
    )
}
