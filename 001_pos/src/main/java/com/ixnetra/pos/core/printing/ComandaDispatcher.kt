package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.api.PrintConfigDto
import com.ixnetra.pos.ui.cocina.isFoodVenue

/**
 * Impresora de la estación por defecto de la configuración. Devuelve null si no hay estación
 * por defecto, si la estación o su impresora no existen o están inactivas, si la impresora no
 * es de red o si no tiene dirección.
 */
fun defaultStationFallbackPrinter(config: PrintConfigDto?): PrinterConfig? {
    val fallbackStationId = config?.defaultStationId ?: return null
    // If several stations share the id, the first one in the list wins.
    val station = config.stations.firstOrNull { it.id == fallbackStationId } ?: return null
    if (!station.active) return null
    val devicePrinterId = station.printerId ?: return null
    val devicePrinter = config.printers.firstOrNull { it.id == devicePrinterId } ?: return null
    if (!devicePrinter.active) return null
    // Only network printers qualify, and their connection type is rewritten to "TCP" in the
    // returned config.
    if (devicePrinter.connectionType != "NETWORK") return null
    val address = devicePrinter.address ?: return null
    return PrinterConfig(
        target = address,
        mode = "TCP",
        paperWidthMm = devicePrinter.paperWidthMm,
    )
}

/**
 * Prints live kitchen comandas. A **station-routed** config prints each item's comanda at its
 * station's printer; **local** mode / no active config prints one full comanda at the kitchen
 * printer. [retry] reprints only the targets that failed.
 */
class ComandaDispatcher(private val printer: PrinterPort) {

    /**
     * Dispatch the comandas for a live order. [origin] is the source label. Non-food venues print
     * nothing. [config] is the venue's print config (null = none available); [kitchenPrinter] the
     * fallback printer.
     */
    suspend fun printLiveComanda(
        origin: String,
        orderNumber: String?,
        lines: List<RoutableComandaLine>,
        config: PrintConfigDto?,
        kitchenPrinter: PrinterConfig?,
        venueType: String?,
        covers: Int? = null,
    ): ComandaPrintOutcome {
        // Non-food venues return an outcome with no targets and routed = false.
        if (!isFoodVenue(venueType)) return EMPTY_OUTCOME
        return if (config != null && ComandaRouting.isRoutingMode(config)) {
            printRouted(origin, orderNumber, lines, config, kitchenPrinter, covers)
        } else {
            printLocalAll(origin, orderNumber, lines.map { it.comanda }, kitchenPrinter, covers)
        }
    }

    /**
     * Reprint only the failed targets. The bodies are keyed by station id so the right comanda
     * is retried; targets without a body or printer are kept as they are.
     */
    suspend fun retry(failed: List<TargetSend>, comandaByStation: Map<String?, ComandaData>): ComandaPrintOutcome {
        val targets = failed.map { f ->
            val comanda = comandaByStation[f.stationId] ?: return@map f
            val cfg = f.printerConfig ?: return@map f
            f.copy(status = sendOne(cfg, comanda))
        }
        return ComandaPrintOutcome(targets, emptyList(), usedFallback = false, routed = true, comandaByStation = comandaByStation)
    }

    /** Local mode / no config: one full comanda at the kitchen printer. */
    private suspend fun printLocalAll(
        origin: String,
        orderNumber: String?,
        lines: List<ComandaLine>,
        kitchenPrinter: PrinterConfig?,
        covers: Int?,
    ): ComandaPrintOutcome {
        if (kitchenPrinter == null) return EMPTY_OUTCOME // no printer configured
        val comanda = ComandaData(origin, orderNumber, lines, covers)
        val target = kitchenPrinter.target
        val status = sendOne(kitchenPrinter, comanda)
        // Local mode sends a single copy (index 0) with no station id and an empty label.
        val target0 = TargetSend(null, "", target, 0, status, kitchenPrinter)
        return ComandaPrintOutcome(
            listOf(target0), emptyList(), false, false, mapOf(null to comanda),
        )
    }

    /**
     * Station-routing mode: per-station batches. Unrouted items go to the kitchen printer
     * (best-effort) or are returned as unprinted so the caller can tell the operator.
     */
    private suspend fun printRouted(
        origin: String,
        orderNumber: String?,
        lines: List<RoutableComandaLine>,
        config: PrintConfigDto,
        kitchenPrinter: PrinterConfig?,
        covers: Int?,
    ): ComandaPrintOutcome {
        val targets = mutableListOf<TargetSend>()
        val unprinted = mutableListOf<ComandaLine>()
        val comandaByStation = mutableMapOf<String?, ComandaData>()
        var hadUnrouted = false
        val stationBatches = ComandaRouting.routeComanda(lines, config)
        for (batch in stationBatches) {
            // If there is no kitchen printer, the unrouted lines are returned in unprinted and
            // hadUnrouted stays false. It is set only when those lines went to the kitchen
            // printer.
            if (batch.unrouted) {
                if (kitchenPrinter != null) {
                    hadUnrouted = true
                    val comanda = ComandaData(origin, orderNumber, batch.lines, covers, batch.stationLabel)
                    // The unrouted batch is stored under the null key, the same key local mode
                    // uses, so retry finds it through a target whose stationId is null.
                    comandaByStation[null] = comanda
                    val target = kitchenPrinter.target
                    targets.add(TargetSend(null, batch.stationLabel, target, 0, sendOne(kitchenPrinter, comanda), kitchenPrinter))
                } else {
                    unprinted.addAll(batch.lines)
                }
                continue
            }
            // Routed batches must carry both a station and a printer; a missing one throws here.
            val station = batch.station!!
            val printer = batch.printer!!
            // A null station address becomes an empty string; the mode is always "TCP".
            val stationConfig = PrinterConfig(
                target = printer.address ?: "",
                mode = "TCP",
                paperWidthMm = printer.paperWidthMm,
            )
            val comanda = ComandaData(origin, orderNumber, batch.lines, covers, batch.stationLabel)
            comandaByStation[station.id] = comanda
            // Each copy is sent and recorded as its own target with its copyIndex. With zero
            // copies, nothing is sent, but the comanda is still stored for retry.
            repeat(station.copies) { copyIndex ->
                targets.add(TargetSend(station.id, batch.stationLabel, stationConfig.target, copyIndex, sendOne(stationConfig, comanda), stationConfig))
            }
        }
        return ComandaPrintOutcome(targets, unprinted, hadUnrouted, true, comandaByStation)
    }

    private suspend fun sendOne(config: PrinterConfig, comanda: ComandaData): SendStatus {
        return when (val r = printer.printComanda(config, comanda)) {
            PrintResult.Ok -> SendStatus.Sent
            is PrintResult.Error -> SendStatus.SendFailed(r.message)
        }
    }

    companion object {
        private val EMPTY_OUTCOME =
            ComandaPrintOutcome(emptyList(), emptyList(), false, routed = false)
    }
}
