package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue

// Registra el terminal del venue con su número de serie.
internal suspend fun registerTerminal(
    api: IxnetraApi,
    venue: Venue,
    token: String,
    serial: String,
): ApiResult<Unit> = api.registerTerminal(venue.id, token, "POS Escritorio", serial)
