package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.api.VenuePlan
import com.ixnetra.pos.core.model.Venue

// Obtiene el `VenuePlan` del venue.
internal suspend fun fetchVenuePlan(api: IxnetraApi, venue: Venue, token: String): ApiResult<VenuePlan> =
    api.venuePlan(venue.id, token)
