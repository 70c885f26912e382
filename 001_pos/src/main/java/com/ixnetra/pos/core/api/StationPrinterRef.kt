package com.ixnetra.pos.core.api

import kotlinx.serialization.Serializable

/**
 * Referencia a una impresora disponible para la terminal.
 */
@Serializable
data class StationPrinterRef(
    val id: String,
    val name: String,
    /** Si la impresora está activa; por defecto `true` cuando no viene en el payload. */
    val active: Boolean = true,
    /** Último estado reportado de la impresora, si lo hay. */
    val lastStatus: String? = null,
)
