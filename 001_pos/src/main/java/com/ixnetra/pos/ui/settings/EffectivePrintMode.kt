package com.ixnetra.pos.ui.settings

/**
 * Modo efectivo de cara al operador. No es el modo guardado en bruto sino el
 * resuelto que describe QUÉ va a pasar realmente cuando se imprima.
 */
sealed class EffectivePrintMode {
    /** Impresión enrutada por red a las estaciones configuradas. */
    data class RoutingActive(
        val networkStationCount: Int,
        val staleStationNames: List<String>,
        val ageMinutes: Long?,
    ) : EffectivePrintMode()

    /** Gateway local activo. */
    data object LocalGatewayActive : EffectivePrintMode()

    /** Modo local sin estaciones de red. */
    data object LocalNoNetworkStations : EffectivePrintMode()

    /** No hay configuración cargada. */
    data object LocalNoConfig : EffectivePrintMode()
}
