package com.ixnetra.pos.ui.impresion

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.GatewayDto
import com.ixnetra.pos.core.api.PrintStationDto
import com.ixnetra.pos.core.api.PrinterDto
import com.ixnetra.pos.core.api.RoutingDto

/** Bundle of the 4 load results, returned as one unit. */
internal data class LoadResults(
    val printers: ApiResult<List<PrinterDto>>,
    val stations: ApiResult<List<PrintStationDto>>,
    val routing: ApiResult<RoutingDto>,
    val gateway: ApiResult<GatewayDto?>,
)
