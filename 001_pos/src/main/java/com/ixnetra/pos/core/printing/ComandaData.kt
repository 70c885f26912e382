package com.ixnetra.pos.core.printing

/**
 * Lo que el dispatcher necesita saber de una orden para enrutar y dibujar su comanda:
 * origen, número, líneas y, opcionalmente, cubiertos y etiqueta de estación.
 *
 * [orderNumber] puede llegar nulo.
 */
data class ComandaData(
    val origin: String,
    val orderNumber: String?,
    val lines: List<ComandaLine>,
    val covers: Int? = null,
    val stationLabel: String? = null,
)
