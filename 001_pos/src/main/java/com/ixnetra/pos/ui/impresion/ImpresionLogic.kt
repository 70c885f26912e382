package com.ixnetra.pos.ui.impresion

import com.ixnetra.pos.core.printing.parseTcpTarget

/** Validación de los formularios de impresoras y estaciones: el texto del error, o null si vale. */
object ImpresionLogic {
    fun validatePrinterForm(name: String, connectionType: String, address: String): String? = when {
        name.isBlank() -> "Escribe un nombre para la impresora"
        // Una impresora de red necesita host[:puerto] válido; el puerto por defecto es 9100.
        connectionType == "NETWORK" && address.isBlank() -> "Escribe la dirección IP de la impresora"
        connectionType == "NETWORK" -> parseTcpTarget(address.trim()).exceptionOrNull()?.message
        else -> null
    }

    fun validateStationForm(name: String, copies: Int): String? = when {
        name.isBlank() -> "Escribe un nombre para la estación"
        copies !in 1..MAX_COPIES -> "Las copias van de 1 a $MAX_COPIES"
        else -> null
    }

    const val MAX_COPIES = 5
}
