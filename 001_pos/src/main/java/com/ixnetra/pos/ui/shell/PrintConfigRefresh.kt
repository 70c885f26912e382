package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.PrintConfigDto
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.printing.PrintConfigCache

// Refresca la configuración de impresión del venue. Sin cache no hace nada.
internal suspend fun refreshPrintConfig(printConfigCache: PrintConfigCache?, venue: Venue, token: String) {
    // A null cache skips the refresh call entirely, so no request is sent.
    val dto: PrintConfigDto? = printConfigCache?.refresh(venue.id, token)
}
