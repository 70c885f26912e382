package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.api.PrintConfigDto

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
        address = address,
        connectionType = "TCP",
        paperWidthMm = devicePrinter.paperWidthMm,
    )
}
