package com.ixnetra.pos.ui.shell

import com.ixnetra.pos.core.api.IxnetraApi
import com.ixnetra.pos.core.model.Venue

/** Registers this POS as a terminal of the venue. */
internal suspend fun registerTerminal(api: IxnetraApi, venue: Venue, token: String, serial: String) =
    api.registerTerminal(venueId = venue.id, token = token, name = "POS Escritorio", serialNumber = serial)
