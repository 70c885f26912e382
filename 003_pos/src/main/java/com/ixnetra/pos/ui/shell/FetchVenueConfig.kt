package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.ApiResult
import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue
import com.ixnetra.pos.core.model.VenueConfig

/** Toggles + settings de la sucursal. */
internal suspend fun fetchVenueConfig(
    api: IxnetraApi,
    venue: Venue,
    token: String,
): ApiResult<VenueConfig> = api.venueConfig(venue.id, token)
