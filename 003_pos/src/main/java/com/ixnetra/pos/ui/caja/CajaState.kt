package com.ixnetra.pos.ui.caja

import com.ixnetra.pos.core.model.ShiftData
import com.ixnetra.pos.core.printing.CorteData

sealed class CajaState {
    data object Loading : CajaState()

    /** Sin turno abierto. `error` carries an optional failure message. */
    data class Closed(val error: String? = null) : CajaState()
    /**
     * Open holds just the shift; Corte pairs that shift with its computed corte.
     */
    data class Open(val shift: ShiftData) : CajaState()

    /** Open shift together with its computed corte. */
    data class Corte(val shift: ShiftData, val corte: CorteData) : CajaState()
}
