/*
 * Holds one group of comanda lines with the station and printer they belong to, either of which
 * may be null.
 */
package com.ixnetra.pos.core.printing

import com.ixnetra.pos.core.api.PrintConfigPrinterDto
import com.ixnetra.pos.core.api.PrintConfigStationDto

data class StationComanda(
    val station: PrintConfigStationDto?,
    val printer: PrintConfigPrinterDto?,
    val lines: List<ComandaLine>,
    val unrouted: Boolean,
    val stationLabel: String,
)
