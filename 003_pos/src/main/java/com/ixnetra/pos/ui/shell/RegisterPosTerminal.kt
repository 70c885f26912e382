package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue

/** Registra este equipo como terminal POS de la sucursal. */
internal suspend fun registerPosTerminal(
    api: IxnetraApi,
    venue: Venue,
    token: String,
    serial: String,
): ApiResult<Unit> = api.registerTerminal(venue.id, token, "POS Escritorio", serial)
