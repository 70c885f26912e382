package com.ixnetra.pos.ui.mesas

/** Una pestaña del plano: una área de servicio propia, o "Todas" (id == null). */
data class AreaTab(val id: String?, val name: String)
