package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * Device print-config payload: gateway, printers, stations and the routing
 * rules that map categories and products to stations. Every field is optional
 * and falls back to null or an empty list when absent.
 */
@Serializable
data class PrintConfigDto(
    val gateway: PrintConfigGatewayDto? = null,
    val printers: List<PrintConfigPrinterDto> = emptyList(),
    val stations: List<PrintConfigStationDto> = emptyList(),
    val defaultStationId: String? = null,
    val categoryRouting: List<RoutingRuleDto> = emptyList(),
    val productOverrides: List<RoutingRuleDto> = emptyList(),
    /** Config version; null when not provided. */
    val version: String? = null,
)
